/*
 * Static bridge that lets the Unity side report analytics hits through one shared Google Analytics
 * tracker. init must run first: it stores the debug flag, builds the tracker from the current
 * Unity activity's application context and configures it. Each tracking method logs its arguments
 * when debugging, then sends a hit only if the tracker exists. Calls made before init are
 * therefore dropped with an optional log line rather than failing.
 */
package com.dalravia.utils.gabh;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.player.UnityPlayer;

public class GoogleAnalyticsPlugin {
    public static final String TAG = "GABH";

    /**
     * Set only by init; until then msg prints nothing.
     */
    static boolean DEBUG;

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    static void msg(String message)
    {
        if (DEBUG)
            Log.i(TAG, message);
    }

    /**
     * Guards every send so a missing tracker skips the hit instead of throwing.
     */
    static boolean checkTracker()
    {
        if (tracker == null)
        {
            msg("Operation aborted: tracker is null");
            return false;
        }
        return true;
    }

    public static void init(String trackerId, int sessionTimeout, boolean bDebug)
    {
        DEBUG = bDebug;
        analytics = GoogleAnalytics.getInstance(UnityPlayer.currentActivity.getApplicationContext());
        // Queued hits are dispatched every 1800 seconds, so a batch may wait up to thirty minutes
        // before leaving the device.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker(trackerId);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        // The caller's timeout is passed straight through; the library reads it as seconds.
        tracker.setSessionTimeout(sessionTimeout);

        msg("Google Analytics tracker created with id " + trackerId + " and session timeout " + sessionTimeout);
    }

    public static void setCustomDimensionValue(int dimensionId, String dimensionValue)
    {
        msg("Setting custom dimension " + dimensionId + " value to " + dimensionValue);
        if (checkTracker())
        {
            // The dimension value rides on a dedicated event whose label is the dimension index,
            // for example dimension 3 sends label "3" in category CustomDimension.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CustomDimension")
                    .setAction("ValueChanged")
                    .setLabel(String.valueOf(dimensionId))
                    .setCustomDimension(dimensionId, dimensionValue)
                    .build());
            msg("Done");
        }
    }

    public static void trackScreen(String screenName)
    {
        msg("Setting screen " + screenName);
        if (checkTracker())
        {
            // The screen name stays set on the shared tracker, so later hits of any kind also
            // carry it.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            msg("Done");
        }
    }

    public static void trackTiming(String category, String timingName, long timingValueMilliseconds)
    {
        msg("Setting timer " + category + "/" + timingName + " value to " + timingValueMilliseconds);
        if (checkTracker())
        {
            // The timing name goes into the variable field and the value is sent as milliseconds.
            tracker.send(new HitBuilders.TimingBuilder()
                    .setCategory(category)
                    .setValue(timingValueMilliseconds)
                    .setVariable(timingName)
                    .build());
            msg("Done");
        }
    }

    public static void trackEvent(String category, String action, String label)
    {
        msg("Tracking event " + category + "/" + action + "/" + label);
        if (checkTracker())
        {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    public static void trackPayment(String transactionId, String name, String sku, String category, long price, long quantity)
    {
        msg("Tracking payment: tr_id:" + transactionId + " name:" + name + " sku:" + sku + " cat:" + category + " price:" + price + " amount:" + quantity);
        if (checkTracker())
        {
            // Sends a single item hit with a whole-number price, always in USD; this method sends
            // no separate transaction hit.
            tracker.send(new HitBuilders.ItemBuilder()
                    .setTransactionId(transactionId)
                    .setName(name)
                    .setSku(sku)
                    .setCategory(category)
                    .setPrice(price)
                    .setQuantity(quantity)
                    .setCurrencyCode("USD")
                    .build());
        }
    }
}
