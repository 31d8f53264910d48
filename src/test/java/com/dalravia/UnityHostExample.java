/*
 * Runs a game start from end to end in Robolectric. It sets up the launcher activity, which gives
 * the plugins a current activity. Then it makes the Unity start-up calls in order, printing memory
 * figures and the push channel's sound along the way. Device.deliver after token and ADM
 * registration lets their asynchronous callbacks finish before later plugins start.
 */
package com.dalravia;

import android.app.NotificationManager;
import android.content.Context;

import com.dalravia.activity.GuardedUnityPlayerActivity;
import com.dalravia.guildofheroes.MemInfo;
import com.dalravia.utils.adm.ADMPlugin;
import com.dalravia.utils.gabh.GoogleAnalyticsPlugin;
import com.dalravia.utils.mytracker.MyTrackerPlugin;
import com.dalravia.utils.notifications.Tools;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game in its host: the launcher activity as Android starts it, then the calls that
 * the game's Unity scripts make at start. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to stdout, so plugin logs show in the test output.
        ShadowLog.stream = System.out;
        // setup runs create, start, postCreate, resume and visible, which sets
        // UnityPlayer.currentActivity for the plugin calls below.
        Robolectric.buildActivity(GuardedUnityPlayerActivity.class).setup();

        System.out.println("MemInfo: Java heap " + MemInfo.GetJavaHeapAllocated() + " of "
                + MemInfo.GetJavaHeapMaxSize() + ", native heap " + MemInfo.GetNativeHeapAllocated()
                + ", threads " + MemInfo.GetThreadsCount());

        // Creates the channel all_push_notifications with the raw sound "notify"; the empty
        // strings fill the remaining arguments.
        Tools.InitPushNotifications("", "Game", "notify", "", "", "", "");
        NotificationManager notifications =
                (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("Push channel all_push_notifications, sound "
                + notifications.getNotificationChannel("all_push_notifications").getSound());
        // The token is returned at once, but its refresh callback to Unity arrives only when the
        // following deliver runs.
        Tools.getFirebaseToken();
        Device.deliver();

        ADMPlugin.InitSettings("notification", "", "notify", true, true, false, "");
        ADMPlugin.register("ADMReceiver", true);
        Device.deliver();

        // Analytics and tracker init take their keys as given; later track calls do nothing until
        // init has run.
        GoogleAnalyticsPlugin.init("UA-0000000-1", 300, true);
        GoogleAnalyticsPlugin.trackScreen("MainMenu");
        MyTrackerPlugin.init("tracker-api-key", true);
        MyTrackerPlugin.trackActivityForeground(true);
    }
}
