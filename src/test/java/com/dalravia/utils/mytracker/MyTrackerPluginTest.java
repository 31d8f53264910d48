/*
 * Checks MyTrackerPlugin: how it parses event parameters, how generic, level and purchase events
 * reach the tracker, and the start and stop reports. Calls passed on are read from the "MyTracker"
 * log, and the plugin's own messages from "MyTrackerPlugin". Each test builds the game activity
 * first, because the activity start and stop reports name the current activity.
 */
package com.dalravia.utils.mytracker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalravia.activity.GuardedUnityPlayerActivity;
import com.my.tracker.MyTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyTrackerPluginTest {
    @Before
    public void startGame() {
        Robolectric.buildActivity(GuardedUnityPlayerActivity.class).setup();
    }

    private static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void paramsKeepKeyValueLinesAndTheLastValueOfAKey() {
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "2");
        expected.put("c", "x");
        // Lines are key=value: "no value" has no '=' and "b=" has an empty value, so both are
        // dropped; "c=x=y" keeps only "x"; the later "a=2" overwrites "a=1".
        assertEquals(expected, MyTrackerPlugin.parseEventParams("a=1\nno value\nb=\nc=x=y\na=2"));
        // null input gives an empty map, not an exception.
        assertTrue(MyTrackerPlugin.parseEventParams(null).isEmpty());
    }

    @Test
    public void genericAndLevelEventsReachTheTrackerWithParsedParams() {
        MyTrackerPlugin.init("key", false);
        MyTrackerPlugin.trackGenericEvent("quest", "id=5\nhard=yes");
        MyTrackerPlugin.trackLevelEvent(3, "gold=10");
        // Parameters appear in key order, so "id=5\nhard=yes" logs as {hard=yes, id=5}.
        assertEquals(asList("quest {hard=yes, id=5}", "level 3 {gold=10}"), logged("MyTracker"));
    }

    @Test
    public void purchaseWithBadJsonIsDroppedAndLoggedOnlyInDebugMode() {
        MyTrackerPlugin.init("key", false);
        MyTrackerPlugin.trackPurchaseEvent("{bad", "{}", "USD", "");
        // Invalid purchase JSON is dropped silently when init was called with debug false.
        assertTrue(logged("MyTrackerPlugin").isEmpty());
        MyTrackerPlugin.init("key", true);
        MyTrackerPlugin.trackPurchaseEvent("{bad", "{}", "USD", "");
        // After init with debug true, the same failure is logged with a "Failed to report payment"
        // message.
        assertTrue(logged("MyTrackerPlugin").stream().anyMatch(msg -> msg.startsWith("Failed to report payment")));
        assertTrue(logged("MyTracker").isEmpty());

        MyTrackerPlugin.trackPurchaseEvent("{\"sku\":\"gems\"}", "{\"order\":1}", "USD", "from=shop");
        // Valid JSON strings go to the tracker unchanged, with the currency and parsed params.
        assertEquals(asList("purchase {\"sku\":\"gems\"} {\"order\":1} USD {from=shop}"), logged("MyTracker"));
    }

    @Test
    public void activityStartAndStopReachTheTrackerAndParamsAreTheTrackers() {
        MyTrackerPlugin.init("key", false);
        MyTrackerPlugin.trackActivityForeground(true);
        MyTrackerPlugin.trackActivityForeground(false);
        String activity = GuardedUnityPlayerActivity.class.getName();
        // Foreground true and false report start and stop with the class name of the current
        // activity.
        assertEquals(asList("start " + activity, "stop " + activity), logged("MyTracker"));
        assertNotNull(MyTrackerPlugin.getParams());
        // getParams returns the tracker's own params object, so changes to it reach MyTracker.
        assertSame(MyTracker.getTrackerParams(), MyTrackerPlugin.getParams());
    }
}
