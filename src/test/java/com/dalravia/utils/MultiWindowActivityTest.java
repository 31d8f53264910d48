/*
 * Checks that MultiWindowActivity keeps the player running when it is paused in multi-window mode,
 * where the game stays visible, and pauses it only when the activity stops. Outside that mode, a
 * pause passes straight through to the player.
 */
package com.dalravia.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dalravia.UnityLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MultiWindowActivityTest {
    @Test
    public void inMultiWindowModePauseLeavesThePlayerRunningAndStopPausesIt() {
        ActivityController<MultiWindowActivity> controller =
                Robolectric.buildActivity(MultiWindowActivity.class).create().start().resume();
        // Multi-window mode is set after resume, so only the following pause sees it.
        shadowOf(controller.get()).setInMultiWindowMode(true);
        controller.pause();
        // No "pause" follows, because the player was left running.
        assertEquals(asList("created", "start", "resume"), UnityLog.playerCalls());
        controller.stop();
        // stop sends the player "stop" and then "pause".
        assertEquals(asList("created", "start", "resume", "stop", "pause"), UnityLog.playerCalls());
    }

    @Test
    public void outsideMultiWindowModePausePausesThePlayer() {
        Robolectric.buildActivity(MultiWindowActivity.class).create().start().resume().pause();
        assertEquals(asList("created", "start", "resume", "pause"), UnityLog.playerCalls());
    }
}
