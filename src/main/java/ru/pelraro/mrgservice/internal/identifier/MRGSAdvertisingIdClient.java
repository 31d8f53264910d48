/*
 * Static entry point that picks an advertising-id provider from the init options and forwards
 * lookups to it. init validates the Bundle, reads its "billing" value and stores a wrapper in the
 * static instance. The wrapper holds a Huawei client for "huawei" and a Google client otherwise.
 * getAdvertisingIdInfo then delegates to that client, so init must first run with valid options.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.identifier.google.GoogleAdvertisingIdClient;
import ru.pelraro.mrgservice.internal.identifier.huawei.HuaweiAdvertisingIdClient;

public class MRGSAdvertisingIdClient {

    private static final String TAG = MRGSAdvertisingIdClient.class.getSimpleName();

    private static MRGSAdvertisingIdClient instance;
    private final AdvertisingIdClient advertisingIdClient;

    private MRGSAdvertisingIdClient(AdvertisingIdClient advertisingIdClient) {
        this.advertisingIdClient = advertisingIdClient;
    }

    /**
     * Exact, case-sensitive match; null or any other value selects the Google client.
     */
    private static AdvertisingIdClient createInstance(String billingType) {
        if ("huawei".equals(billingType)) {
            return new HuaweiAdvertisingIdClient();
        } else {
            return new GoogleAdvertisingIdClient();
        }
    }

    /**
     * Returns false and logs for null options, empty options or a missing "billing" key. init then
     * returns early and leaves any earlier instance in place.
     */
    private static boolean checkOptions(Bundle options) {
        if (options == null) {
            MRGSLog.vp(TAG + " cannot init, cause options is null");
            return false;
        }

        if (options.isEmpty()) {
            MRGSLog.vp(TAG + " cannot init, cause options is empty");
            return false;
        }

        if (!options.containsKey("billing")) {
            MRGSLog.vp(TAG + " cannot init, cause billing type not found");
            return false;
        }

        return true;
    }

    public static void init(Bundle options) {
        MRGSLog.function();
        if (!checkOptions(options)) {
            return;
        }

        // The cast throws ClassCastException if "billing" holds a non-String value.
        final String billingType = (String) options.get("billing");
        instance = new MRGSAdvertisingIdClient(createInstance(billingType));
    }

    /**
     * Exceptions from the chosen client pass straight through to the caller.
     */
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws Exception {
        return instance.advertisingIdClient.getAdvertisingIdInfo(context);
    }

}
