/*
 * Static bridge that forwards game events from Unity to the MyTracker library. init creates and
 * starts the tracker for the current Unity activity and must come before the tracking calls. Each
 * tracking call turns a newline-separated key=value string into a map before handing it to the
 * library. The foreground method forwards activity start and stop.
 */
package com.dalravia.utils.mytracker;

import android.util.Log;

import com.my.tracker.MyTracker;
import com.my.tracker.MyTrackerParams;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyTrackerPlugin {
    public static final String TAG = "MyTrackerPlugin";
    static boolean debugMode = false;

    static void logDebug(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }

    /**
     * Splits on newlines, then on '='; a line with no '=' or an empty value is dropped, the value
     * ends at any second '=', and a repeated key keeps its last value. Example: "a=1\nb=2=3\nc"
     * gives {a=1, b=2}; null or empty input gives an empty map.
     */
    static Map<String, String> parseEventParams(String params) {
        Map<String, String> parsedParams = new HashMap<String, String>();
        if (params != null && params.length() != 0) {
            String[] controlSeparatedParams = params.split("\n");
            for (int i = 0; i < controlSeparatedParams.length; i++) {
                String[] keyvalue = controlSeparatedParams[i].split("=");
                if (keyvalue.length > 1) {
                    parsedParams.put(keyvalue[0], keyvalue[1]);
                }
            }
        }
        return parsedParams;
    }

    public static void init(String apiKey, boolean bDebug) {

        // Stored before anything else so the following log line already obeys the caller's flag.
        debugMode = bDebug;

        logDebug("Starting MyTracker with API Key " + apiKey);

        MyTracker.createTracker(apiKey, UnityPlayer.currentActivity);
        MyTracker.initTracker();
        MyTracker.setDebugMode(bDebug);
    }

    public static MyTrackerParams getParams() {
        return MyTracker.getTrackerParams();
    }

    public static void trackGenericEvent(String eventName, String params) {
        Map<String, String> parsedParams = parseEventParams(params);
        logDebug("Tracking event " + eventName + " with params: " + params + ", parsed params pairs: " + parsedParams.size());
        MyTracker.trackEvent(eventName, parsedParams);
    }

    public static void trackLevelEvent(int level, String params) {
        Map<String, String> parsedParams = parseEventParams(params);
        logDebug("Tracking new level reached: " + level + " with params: " + params + ", parsed params pairs: " + parsedParams.size());
        MyTracker.trackLevelEvent(level, parsedParams);
    }

    public static void trackPurchaseEvent(String orderProduct, String order,
                                          String currency, String extraParams) {
        // Invalid JSON in either argument throws here, and the failure is only logged, in debug
        // mode only.
        try {
            Map<String, String> parsedParams = parseEventParams(extraParams);
            logDebug("Tracking new payment with params: " + extraParams + ", parsed params pairs: " + parsedParams.size());
            MyTracker.trackPurchaseEvent(new JSONObject(orderProduct), new JSONObject(order), currency, parsedParams);
        } catch (Exception e) {
            logDebug("Failed to report payment: " + e);
        }
    }

    /**
     * true reports an activity start and false a stop, both for the current Unity activity.
     */
    public static void trackActivityForeground(boolean isForeground) {
        if (isForeground) {
            MyTracker.onStartActivity(UnityPlayer.currentActivity);
        } else {
            MyTracker.onStopActivity(UnityPlayer.currentActivity);
        }
    }

}
