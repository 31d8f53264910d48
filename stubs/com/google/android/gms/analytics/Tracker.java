package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Analytics' tracker: adds its tracking id and current screen name to each
 * hit and logs the hit, and each setting, under the tag "GoogleAnalytics".
 */
public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        Log.i("GoogleAnalytics", trackingId + " exception reporting " + enable);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.i("GoogleAnalytics", trackingId + " advertising id collection " + enable);
    }

    public void setSessionTimeout(long seconds) {
        Log.i("GoogleAnalytics", trackingId + " session timeout " + seconds + " s");
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<>(hit);
        sent.put("tid", trackingId);
        if (screenName != null) {
            sent.put("cd", screenName);
        }
        Log.i("GoogleAnalytics", "hit " + sent);
    }
}
