/*
 * Static entry points for Unity that handle push and local notifications. They create the push
 * channel, fetch the Firebase token, delegate cloud-message calls to ANCloudMessageService, report
 * a notification id from the intent extras, and schedule or cancel alarms. Scheduling and
 * cancelling both build a broadcast intent to LocalNotificationReceiver with the notification id
 * as request code. A cancel therefore matches the alarm set under that id, because extras are
 * ignored when PendingIntents are compared. String arguments are parsed before the typed methods
 * run, so malformed numbers throw NumberFormatException to the caller.
 */
package com.dalravia.utils.notifications;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.androidnative.gcm.ANCloudMessageService;
import com.androidnative.utils.b_2;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class Tools {

    /**
     * On Android O and later, resolves soundName to a raw resource and registers the push channel
     * with it. Below O it does nothing, and any failure is logged instead of thrown.
     */
    public static void InitPushNotifications(
            String googleProjectNumber,
            String title,
            String soundName,
            String iconRes,
            String iconLargeRes,
            String ekshchange,
            String argprops) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Context context = UnityPlayer.currentActivity.getApplicationContext();
                Resources resources = context.getResources();
                String packageName = context.getPackageName();
                int resourceId = resources.getIdentifier(soundName, "raw", packageName);

                Uri sound;
                // getIdentifier returns 0 when no raw resource has that name, and the channel is
                // then created with a null sound.
                if (resourceId != 0) {
                    sound = Uri.parse("android.resource://" + packageName + "/" + resourceId);
                } else {
                    sound = null;
                }

                createChannel(context, sound);
            }
        } catch (Throwable e) {
            Log.d("AndroidNative", "InitPushNotifications Exception: " + e);
        }
    }

    /**
     * Initializes the default Firebase app before reading the token; an initialization error is
     * only logged. The token call still runs and may return null if no token has been generated
     * yet.
     */
    public static String getFirebaseToken() {
        try {
            FirebaseApp.initializeApp(UnityPlayer.currentActivity.getApplicationContext());
        } catch (Throwable e) {
            Log.d("AndroidNative - FCM", "Can't initialize Firebase app now: " + e);
        }
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Each GCM method logs a NoClassDefFoundError so the app keeps running when that class is
     * absent; other exceptions still propagate.
     */
    public static void GCMRgisterDevice(String clientId) {
        try {
            ANCloudMessageService.GetInstance().registerDevice(clientId);
        } catch (NoClassDefFoundError e) {
            Log.d("AndroidNative", "NoClassDefFoundError GCMRgisterDevice: "+ e.getMessage());
        }
    }

    public static void GCMLoadLastMessage() {
        try {
            ANCloudMessageService.GetInstance().LoadLastMessage();
        } catch (NoClassDefFoundError e) {
            Log.d("AndroidNative", "NoClassDefFoundError GCMLoadLastMessage: "+ e.getMessage());
        }
    }

    public static void GCMRemoveLastMessageInfo() {
        try {
            ANCloudMessageService.GetInstance().RemoveLastMessageInfo();
        } catch (NoClassDefFoundError e) {
            Log.d("AndroidNative", "NoClassDefFoundError GCMLoadLastMessage: "+ e.getMessage());
        }
    }

    /**
     * Sends Unity the int stored under ID_KEY, the same key scheduleNotification uses for the id.
     * It sends -1 when there are no extras or no such key.
     */
    public static void requestCurrentAppLaunchNotificationId() {
        int appLaunchNotificationId;
        Bundle extras = b_2.b().getIntent().getExtras();
        if (extras != null && b_2.b().getIntent().hasExtra("ID_KEY")) {
            appLaunchNotificationId = extras.getInt("ID_KEY");
        } else {
            appLaunchNotificationId = -1;
        }
        UnityPlayer.UnitySendMessage("AndroidNotificationManager", "OnNotificationIdLoadedEvent",
                Integer.toString(appLaunchNotificationId));
    }

    public static void HideAllNotifications() {
        NotificationManager notificationManager = (NotificationManager)
                b_2.a().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public static void ScheduleLocalNotification(String title, String message, String delaySecondsStr,
                                                 String idStr, String iconName, String soundName,
                                                 String vibrationStr, String showIfAppForegroundStr,
                                                 String largeIcon, String bigPicture, String color,
                                                 int wakeLockTime) {
        // A non-numeric delay or id throws NumberFormatException. Any boolean text other than a
        // case-insensitive "true" becomes false.
        int delaySeconds = Integer.parseInt(delaySecondsStr);
        int id = Integer.parseInt(idStr);
        boolean vibration = Boolean.parseBoolean(vibrationStr);
        boolean showIfAppForeground = Boolean.parseBoolean(showIfAppForegroundStr);

        scheduleNotification(title, message, delaySeconds, id, iconName, soundName, vibration,
                showIfAppForeground, largeIcon, bigPicture, color, wakeLockTime);
    }

    /**
     * Shows a toast to the user.
     */
    public static void ShowToastNotification(String text, String lengthStr) {
        // The parsed value is used directly as the toast duration, so it is expected to be
        // Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
        int length = Integer.parseInt(lengthStr);

        Toast.makeText(b_2.a(), text, length).show();
    }

    public static void canselLocalNotification(String idStr) {
        int id = Integer.parseInt(idStr);
        canselNotification(id);
    }

    //UTIL METHODS
    public static void canselNotification(int id) {
        // Component and request code must equal those used in scheduleNotification for the match
        // to succeed; the missing extras do not matter.
        Intent intent = new Intent(b_2.a(), LocalNotificationReceiver.class);
        AlarmManager am = (AlarmManager) b_2.b().getSystemService(Context.ALARM_SERVICE);

        int intentFlags;
        // FLAG_IMMUTABLE is only available from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intentFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent sender = PendingIntent.getBroadcast(b_2.a(), id, intent,
                intentFlags);
        am.cancel(sender);
        Log.d("AndroidNative", "LocalNotificationsController canselNotification with id:" + id);
    }

    /**
     * Android keeps the sound of a channel once it has been created, so a different soundName on
     * later calls has no effect for this id.
     */
    static final String pushChannelId = "all_push_notifications";

    @TargetApi(Build.VERSION_CODES.O)
    static void createChannel(Context context, Uri sound) {
        // @TargetApi only silences lint, so this runtime check is what actually keeps older
        // devices from reaching the channel APIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel =
                    new NotificationChannel(pushChannelId, "Multiplayer", importance);
            notificationChannel.setDescription("Guild activity, friend requests, etc.");

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            notificationChannel.setSound(sound, audioAttributes);

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static void scheduleNotification(String title, String message, int delaySeconds, int id,
                                     String iconName, String soundName, boolean vibration,
                                     boolean showIfAppForeground, String largeIcon, String bigPicture, String color,
                                     int wakeLockTime) {

        Intent intent = new Intent(b_2.a(), LocalNotificationReceiver.class);
        intent.putExtra("TITILE_KEY", title);
        intent.putExtra("MESSAGE_KEY", message);
        intent.putExtra("ID_KEY", id);
        intent.putExtra("ICON_NAME", iconName);
        intent.putExtra("SOUND_NAME", soundName);
        intent.putExtra("VIBRATION", vibration);
        intent.putExtra("SHOW_IF_APP_FOREGROUND", showIfAppForeground);
        intent.putExtra("LARGE_ICON", largeIcon);
        intent.putExtra("BIG_PICTURE", bigPicture);
        intent.putExtra("COLOR", color);
        intent.putExtra("WAKE_LOCK_TIME", wakeLockTime);

        // The trigger time is now plus delaySeconds, so a delay of 3600 fires about an hour after
        // the call. A zero or negative delay gives a past time, which AlarmManager fires right
        // away.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, delaySeconds);

        AlarmManager am = (AlarmManager) b_2.b().getSystemService(Context.ALARM_SERVICE);
        int intentFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intentFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Using id as the request code gives each notification id its own PendingIntent.
        // Scheduling again with the same id replaces the earlier alarm, and FLAG_UPDATE_CURRENT
        // rewrites its extras.
        PendingIntent sender = PendingIntent.getBroadcast(b_2.a(), id, intent, intentFlags);
        // RTC_WAKEUP wakes the device at the wall-clock time. On newer Android versions, set may
        // deliver the alarm inexactly.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

        Log.d("AndroidNative", "LocalNotificationsController scheduleNotification with id: " + id);
    }
}
