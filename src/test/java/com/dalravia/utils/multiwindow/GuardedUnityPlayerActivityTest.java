/*
 * Checks that the multiwindow GuardedUnityPlayerActivity passes input, configuration, focus and
 * memory events to the player, and that it survives a missing player. startedHost creates, starts
 * and resumes the activity, then clears the log so only the calls under test appear in UnityLog.
 */
package com.dalravia.utils.multiwindow;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalravia.UnityLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GuardedUnityPlayerActivityTest {
    /**
     * A new controller for each test, because JUnit builds a new instance of the class for every
     * test method.
     */
    private final ActivityController<GuardedUnityPlayerActivity> controller =
            Robolectric.buildActivity(GuardedUnityPlayerActivity.class);

    private GuardedUnityPlayerActivity startedHost() {
        controller.create().start().resume();
        ShadowLog.reset();
        return controller.get();
    }

    @Test
    public void inputEventsReachThePlayer() {
        GuardedUnityPlayerActivity activity = startedHost();
        long now = SystemClock.uptimeMillis();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // This constructor builds a multiple-character key event carrying text; it is passed on
        // like the key presses.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "text", 0, 0)));
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1, 1, 0)));
        // Each dispatch returns true and produces one injectEvent, named by event class.
        assertEquals(asList("injectEvent KeyEvent", "injectEvent KeyEvent", "injectEvent KeyEvent",
                "injectEvent MotionEvent", "injectEvent MotionEvent"), UnityLog.playerCalls());
    }

    @Test
    public void configurationFocusAndMemoryReachThePlayer() {
        GuardedUnityPlayerActivity activity = startedHost();
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // ORIENTATION_LANDSCAPE is 2, which is the number in "configurationChanged 2".
        activity.onConfigurationChanged(landscape);
        activity.onWindowFocusChanged(false);
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        // onLowMemory gives one "lowMemory"; of the three trim levels only one adds another, so
        // the other two reach the player as nothing.
        assertEquals(asList("configurationChanged 2", "windowFocusChanged false", "lowMemory", "lowMemory"),
                UnityLog.playerCalls());
    }

    @Test
    public void nullPointerFromQuitAndFocusIsOnlyLogged() {
        GuardedUnityPlayerActivity activity = startedHost();
        // With no player, focus change and destroy each throw NullPointerException; the activity
        // logs each one under "Unity - dalravia", which gives the count of 2.
        activity.mUnityPlayer = null;
        activity.onWindowFocusChanged(true);
        controller.destroy();
        assertTrue(activity.isDestroyed());
        assertEquals(2, ShadowLog.getLogsForTag("Unity - dalravia").size());
    }

    @Test
    public void onNewIntentKeepsTheNewestIntent() {
        GuardedUnityPlayerActivity activity = startedHost();
        Intent newest = new Intent("newest");
        activity.onNewIntent(newest);
        // onNewIntent must store the new intent so that getIntent returns it instead of the launch
        // intent.
        assertSame(newest, activity.getIntent());
    }
}
