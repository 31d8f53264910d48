/*
 * Checks the notification Tools end to end. It covers the push channel's sound and scheduling
 * through AlarmManager. It fires alarms into LocalNotificationReceiver and reports the tapped
 * notification's id to Unity. It also covers cancelling, skipping while in the foreground, toasts,
 * the Firebase token and the GCM calls. startGame keeps the activity, notification manager and
 * alarm shadows for each test, and schedule fixes every argument except delay, id and the
 * show-in-foreground flag.
 */
package com.dalravia.utils.notifications;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.dalravia.Device;
import com.dalravia.UnityLog;
import com.dalravia.activity.GuardedUnityPlayerActivity;
import com.dalravia.guildofheroes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private GuardedUnityPlayerActivity activity;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(GuardedUnityPlayerActivity.class).setup().get();
        manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Delay and id are strings; the other fixed values here give sound, vibration, icons, the
     * picture, color "#FF0000" and a 1000 ms wake lock.
     */
    private void schedule(String delay, String id, String showIfAppForeground) {
        Tools.ScheduleLocalNotification("Guild", "Raid starts", delay, id, "notification", "notify", "true",
                showIfAppForeground, "notification", "notification", "#FF0000", 1000);
    }

    @Test
    public void pushChannelGetsTheGameSound() {
        Tools.InitPushNotifications("1", "Game", "notify", "", "", "", "");
        // The channel sound is an android.resource URI built from the package name and the raw
        // resource id.
        assertEquals(Uri.parse("android.resource://com.dalravia.guildofheroes/" + R.raw.notify),
                manager.getNotificationChannel("all_push_notifications").getSound());
    }

    @Test
    public void unknownSoundGivesThePushChannelNone() {
        Tools.InitPushNotifications("1", "Game", "no_such_sound", "", "", "", "");
        // An unknown sound name leaves the channel with no sound, not a default sound.
        assertNull(manager.getNotificationChannel("all_push_notifications").getSound());
    }

    @Test
    public void scheduledNotificationIsShownWhenDueAndOpensTheAppWithItsId() {
        long before = System.currentTimeMillis();
        schedule("90", "7", "true");
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Delay "90" means seconds: the trigger time is the current time plus 90,000 ms, so it
        // must fall between the time before the call plus 90,000 and the time after it plus
        // 90,000.
        assertTrue(alarm.triggerAtTime >= before + 90_000 && alarm.triggerAtTime <= System.currentTimeMillis() + 90_000);
        assertEquals("Raid starts", shadowOf(alarm.operation).getSavedIntent().getStringExtra("MESSAGE_KEY"));

        // Firing sends the alarm's broadcast; idling the main looper runs onReceive, which posts
        // under id 7.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = notifications.getNotification(7);
        assertEquals("Guild", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Raid starts", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("all_push_notifications", shown.getChannelId());
        assertEquals(com.dalravia.guildofheroes.resources.R.drawable.notification, shown.getSmallIcon().getResId());
        assertEquals(Color.RED, shown.color);
        // The picture name resolves to a drawable, so the big-picture style adds EXTRA_PICTURE.
        assertTrue(shown.extras.containsKey(Notification.EXTRA_PICTURE));
        // WAKE_LOCK_TIME 1000 made the receiver acquire a timed wake lock.
        assertTrue(shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld() > 0);

        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        // Starting the activity with the tapped intent makes ID_KEY 7 its launch intent extra,
        // which the following request reports to Unity.
        Robolectric.buildActivity(GuardedUnityPlayerActivity.class, tapped).setup();
        Tools.requestCurrentAppLaunchNotificationId();
        assertEquals("AndroidNotificationManager.OnNotificationIdLoadedEvent(7)",
                UnityLog.messages().get(UnityLog.messages().size() - 1));

        Tools.HideAllNotifications();
        assertEquals(0, notifications.size());
    }

    @Test
    public void appOpenedWithoutANotificationHasIdMinusOne() {
        Tools.requestCurrentAppLaunchNotificationId();
        // An app started without a notification extra reports -1.
        assertEquals(singletonList("AndroidNotificationManager.OnNotificationIdLoadedEvent(-1)"), UnityLog.messages());
    }

    @Test
    public void cancelledNotificationIsNotScheduled() {
        schedule("60", "3", "true");
        // Cancelling by the same id removes the pending alarm before it fires.
        Tools.canselLocalNotification("3");
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void appInTheForegroundGetsNoNotificationUnlessAsked() {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(activity, GuardedUnityPlayerActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(singletonList(top));
        // Delay "0" still schedules an alarm; with show-in-foreground false and the activity on
        // top, the receiver returns before posting.
        schedule("0", "4", "false");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void nonNumericDelayIsRefused() {
        // The delay is parsed before any alarm is set, so a non-numeric value throws and leaves
        // nothing scheduled.
        assertThrows(NumberFormatException.class, () -> schedule("soon", "5", "true"));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void toastShowsTheText() {
        Tools.ShowToastNotification("Saved", "1");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshedFirebaseTokenReachesUnity() throws Exception {
        // The token comes back at once; delivery then runs the refresh callback, which sends that
        // same token to Unity.
        String token = Tools.getFirebaseToken();
        Device.deliver();
        assertEquals(singletonList("FcmPushTokenRefreshListenerObject.PushTokenRefreshCallback(" + token + ")"),
                UnityLog.messages());
        // A later call returns the same token rather than a new one.
        assertEquals(token, Tools.getFirebaseToken());
    }

    @Test
    public void gcmCallsReachThePluginAndItsReportsReachUnity() {
        SharedPreferences store = activity.getSharedPreferences("AN_PushNotificationBundle", Context.MODE_PRIVATE);
        store.edit().putString("ANDROID_NATIVE_GCM_DATA", "{\"raid\":1}").commit();
        // Order matters: the last message must be loaded before it is removed, or
        // OnLastMessageLoaded would have nothing to send.
        Tools.GCMRgisterDevice("42");
        Tools.GCMLoadLastMessage();
        Tools.GCMRemoveLastMessageInfo();
        assertTrue(UnityLog.messages().get(0).startsWith("GoogleCloudMessageService.OnRegistrationReceived("));
        assertEquals("GoogleCloudMessageService.OnLastMessageLoaded({\"raid\":1})", UnityLog.messages().get(1));
        // GCMRemoveLastMessageInfo deletes the stored data key.
        assertFalse(store.contains("ANDROID_NATIVE_GCM_DATA"));
    }
}
