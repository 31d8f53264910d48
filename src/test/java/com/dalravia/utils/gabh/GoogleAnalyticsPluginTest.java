/*
 * Checks that GoogleAnalyticsPlugin sends one hit per tracking call with the expected fields, and
 * sends nothing before init. Hits are read from the "GoogleAnalytics" log, where each is written
 * as "hit " followed by its fields in key order.
 */
package com.dalravia.utils.gabh;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalravia.activity.GuardedUnityPlayerActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsPluginTest {
    @Before
    public void startGame() {
        Robolectric.buildActivity(GuardedUnityPlayerActivity.class).setup();
    }

    /**
     * Keeps only hit lines, dropping any other messages logged under the same tag.
     */
    private static List<String> hits() {
        return ShadowLog.getLogsForTag("GoogleAnalytics").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("hit ")).collect(Collectors.toList());
    }

    private static void trackAll() {
        GoogleAnalyticsPlugin.trackScreen("Menu");
        GoogleAnalyticsPlugin.trackEvent("Battle", "won", "boss");
        GoogleAnalyticsPlugin.trackTiming("Load", "level", 1200);
        GoogleAnalyticsPlugin.trackPayment("T1", "Gems", "gems_100", "currency", 5, 2);
        GoogleAnalyticsPlugin.setCustomDimensionValue(3, "gold");
    }

    @Test
    public void eachCallSendsOneHitWithItsFields() {
        // Sets the tracking id used as tid in every hit.
        GoogleAnalyticsPlugin.init("UA-1", 300, false);
        trackAll();
        // cd=Menu comes from trackScreen and stays on later hits; the payment becomes an item hit
        // with price 5.0, quantity 2 and currency USD; a custom dimension is sent as an event
        // carrying cd3.
        assertEquals(asList("hit {cd=Menu, t=screenview, tid=UA-1}",
                "hit {cd=Menu, ea=won, ec=Battle, el=boss, t=event, tid=UA-1}",
                "hit {cd=Menu, t=timing, tid=UA-1, utc=Load, utt=1200, utv=level}",
                "hit {cd=Menu, cu=USD, ic=gems_100, in=Gems, ip=5.0, iq=2, iv=currency, t=item, ti=T1, tid=UA-1}",
                "hit {cd=Menu, cd3=gold, ea=ValueChanged, ec=CustomDimension, el=3, t=event, tid=UA-1}"), hits());
    }

    @Test
    public void callsBeforeInitAreDropped() {
        // tracker is static and survives earlier tests, so it is cleared here to act as "not
        // initialised".
        GoogleAnalyticsPlugin.tracker = null;
        trackAll();
        assertTrue(hits().isEmpty());
    }
}
