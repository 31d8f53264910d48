/*
 * Supplies an advertising identifier on Huawei devices, preferring the HMS OAID and falling back
 * to the ODID from OdidFetcher. getAdvertisingIdInfo is synchronized and caches the first non-null
 * result in info, so later calls skip both lookups. An id that is empty or equal to NONE is
 * treated as absent. OAID errors are logged and swallowed rather than thrown.
 */
package ru.pelraro.mrgservice.internal.identifier.huawei;

import android.content.Context;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.identifier.AdvertisingIdClient;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

public class HuaweiAdvertisingIdClient implements AdvertisingIdClient {

    private static final String TAG = HuaweiAdvertisingIdClient.class.getSimpleName();
    private static final String NONE = "00000000-0000-0000-0000-000000000000";

    private final OdidFetcher odidFetcher = new OdidFetcher();
    /**
     * Cached result; it stays null while both lookups fail, so each later call tries again.
     */
    private Info info = null;

    public static final class InfoImpl implements Info {

        private final String advertisingId;
        private final boolean isLimitAdTrackingEnabled;

        @Override
        public String getId() {
            return advertisingId;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return isLimitAdTrackingEnabled;
        }

        private InfoImpl(String advertisingId, boolean isLimitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
        }

        @Override
        public String toString() {
            return "InfoImpl{" +
                    "advertisingId='" + advertisingId + '\'' +
                    ", isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled +
                    '}';
        }
    }

    private AdvertisingIdClient.Info retrieveOaid(Context context) {
        MRGSLog.function();
        String oaid = null;
        // Stays false if the HMS call throws, and the null oaid then sends the caller to the
        // fallback.
        boolean isLimitTrackOaid = false;
        try {
            com.huawei.hms.ads.identifier.AdvertisingIdClient.Info info =
                    com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
            oaid = info.getId();
            isLimitTrackOaid = info.isLimitAdTrackingEnabled();
        } catch (Throwable e) {
            MRGSLog.vp(TAG + " getAdvertisingIdInfo oaid failed: " + e);
        }

        if (MRGSStringUtils.isNotEmpty(oaid) && !NONE.equals(oaid)) {
            return new InfoImpl(oaid, isLimitTrackOaid);
        } else {
            MRGSLog.vp(TAG + " getAdvertisingIdInfo oaid is null");
            return null;
        }
    }

    private AdvertisingIdClient.Info retrieveOdid(Context context) {
        MRGSLog.function();

        final String odid = odidFetcher.fetchOdidSync(context);

        if (MRGSStringUtils.isNotEmpty(odid) && !NONE.equals(odid)) {
            // The ODID lookup yields no limit-ad-tracking flag, so false is reported.
            return new InfoImpl(odid, false);
        } else {
            MRGSLog.vp(TAG + " getAdvertisingIdInfo odid is null");
            return null;
        }
    }

    @Override
    public synchronized Info getAdvertisingIdInfo(Context context) throws Exception {
        if (info != null) {
            return info;
        }

        // Example: the OAID lookup returns NONE, so retrieveOaid yields null and the ODID path
        // runs. If that also yields null, null is returned and nothing is cached.
        info = retrieveOaid(context);

        if (info == null) {
            info = retrieveOdid(context);
        }

        return info;
    }


}
