package com.dalravia.activity;

public final class R {
    /**
     * Holds the same value as R.string.app_name in the resources package.
     */
    public static final class string {
        public static final int app_name = 2131755045;

        private string() {
        }
    }

    private R() {
    }
}
