package com.dalravia.guildofheroes.resources;

public final class R {

    public static final class bool {
        public static final int ga_autoActivityTracking = 2130968581;
        public static final int ga_reportUncaughtExceptions = 2130968582;

        private bool() {
        }
    }

    public static final class color {
        public static final int ic_launcher_background = 2131034229;

        private color() {
        }
    }

    public static final class drawable {
        public static final int gc_overlay_spinner = 2131165392;
        public static final int ic_launcher_background = 2131165406;
        public static final int ic_launcher_foreground = 2131165407;
        public static final int notification = 2131165426;
        public static final int notification_118x118 = 2131165427;
        public static final int rounded_corners = 2131165442;
        public static final int spinner_1 = 2131165444;
        public static final int spinner_10 = 2131165445;
        public static final int spinner_11 = 2131165446;
        public static final int spinner_12 = 2131165447;
        public static final int spinner_2 = 2131165448;
        public static final int spinner_3 = 2131165449;
        public static final int spinner_4 = 2131165450;
        public static final int spinner_5 = 2131165451;
        public static final int spinner_6 = 2131165452;
        public static final int spinner_7 = 2131165453;
        public static final int spinner_8 = 2131165454;
        public static final int spinner_9 = 2131165455;

        private drawable() {
        }
    }

    public static final class id {
        public static final int modal_overlay_container = 2131296476;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361807;

        private integer() {
        }
    }

    public static final class layout {
        public static final int modal_overlay_container = 2131492942;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623938;
        public static final int ic_launcher_foreground = 2131623939;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int notify = 2131689472;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_id = 2131755044;
        public static final int app_name = 2131755045;
        public static final int default_web_client_id = 2131755112;
        public static final int ga_trackingId = 2131755128;
        public static final int gcm_defaultSenderId = 2131755131;
        public static final int google_api_key = 2131755133;
        public static final int google_app_id = 2131755134;
        public static final int google_crash_reporting_api_key = 2131755135;

        private string() {
        }
    }

    public static final class style {
        public static final int GCAlert = 2131820750;
        public static final int GCOverlay = 2131820751;
        public static final int TranslucentTheme = 2131820952;

        private style() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2131951618;
        public static final int merged_backup_rules = 2131951620;
        public static final int network_security_config = 2131951621;

        private xml() {
        }
    }

    private R() {
    }
}
