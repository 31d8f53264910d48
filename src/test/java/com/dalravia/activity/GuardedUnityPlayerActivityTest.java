/*
 * Checks that GuardedUnityPlayerActivity passes each lifecycle step to the player. It also checks
 * that a failure thrown by the player in pause or destroy triggers exitApp instead of crashing.
 * ExitRecordingActivity counts exitApp calls in place of ending the process, and breakPlayer swaps
 * in a player whose pause and quit throw.
 */
package com.dalravia.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.dalravia.UnityLog;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuardedUnityPlayerActivityTest {
    public static class ExitRecordingActivity extends GuardedUnityPlayerActivity {
        int exits;

        @Override
        protected void exitApp() {
            exits++;
        }

        void breakPlayer() {
            // Replaces the field after setup, so creation and start used the normal player and
            // only later steps hit the failing one.
            mUnityPlayer = new UnityPlayer(this) {
                @Override
                public void pause() {
                    throw new IllegalStateException("pause");
                }

                @Override
                public void quit() {
                    throw new AssertionError("quit");
                }
            };
        }
    }

    @Test
    public void launcherLifecycleReachesThePlayer() {
        Robolectric.buildActivity(GuardedUnityPlayerActivity.class).create().start().resume()
                .pause().stop().destroy();
        // Activity destroy reaches the player as "quit".
        assertEquals(asList("created", "start", "resume", "pause", "stop", "quit"), UnityLog.playerCalls());
    }

    @Test
    public void playerFailureInPauseOrDestroyExitsTheApp() {
        ActivityController<ExitRecordingActivity> controller =
                Robolectric.buildActivity(ExitRecordingActivity.class).setup();
        ExitRecordingActivity activity = controller.get();
        activity.breakPlayer();
        // pause throws IllegalStateException, which leads to exactly one exitApp.
        controller.pause();
        assertEquals(1, activity.exits);
        // quit throws AssertionError, an Error rather than an Exception, and it still counts as a
        // second exit; stop does not touch the overridden methods.
        controller.stop().destroy();
        assertEquals(2, activity.exits);
    }
}
