package com.my.tracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Stand-in for MyTracker. Until createTracker and initTracker have run, events are dropped; after,
 * each is logged under the tag "MyTracker" with its name and params instead of being sent.
 */
public class MyTracker {
    private static String apiKey;
    private static MyTrackerParams trackerParams;
    private static boolean initialized;
    private static boolean debugMode;

    public static void createTracker(String key, Context context) {
        apiKey = key;
        trackerParams = new MyTrackerParams();
        initialized = false;
    }

    public static void initTracker() {
        initialized = apiKey != null;
    }

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static MyTrackerParams getTrackerParams() {
        return trackerParams;
    }

    private static void track(String event) {
        if (initialized) {
            Log.i("MyTracker", event);
        } else if (debugMode) {
            Log.d("MyTracker", "tracker not initialized, dropped: " + event);
        }
    }

    /**
     * Events in this stub are only logged. The MyTracker SDK sends them to its servers.
     */
    public static void trackEvent(String name, Map<String, String> params) {
        track(name + " " + new TreeMap<>(params));
    }

    public static void trackLevelEvent(int level, Map<String, String> params) {
        track("level " + level + " " + new TreeMap<>(params));
    }

    public static void trackPurchaseEvent(JSONObject product, JSONObject order, String currency,
                                          Map<String, String> params) {
        track("purchase " + product + " " + order + " " + currency + " " + new TreeMap<>(params));
    }

    public static void onStartActivity(Activity activity) {
        track("start " + activity.getClass().getName());
    }

    public static void onStopActivity(Activity activity) {
        track("stop " + activity.getClass().getName());
    }
}
