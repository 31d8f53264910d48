/*
 * Turns an alarm broadcast into a posted notification. onReceive reads the scheduled intent's
 * extras and may stop early while the app is in the foreground. It can hold a partial wake lock,
 * then builds a notification on the push channel and posts it under ID_KEY. drawable turns a
 * drawable name into a Bitmap, or null when no such drawable exists, so an unknown large icon or
 * picture is simply left out. The one id serves as notification id, PendingIntent request code and
 * launch extra, which links a tap back to its notification.
 */
package com.dalravia.utils.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dalravia.utils.adm.ADMPlugin;

/**
 * Shows a local notification when the alarm set by Tools.scheduleNotification fires. Tapping it
 * opens the app's launch activity with ID_KEY in its intent.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing ID_KEY gives 0, which is then used like any other id.
        int id = intent.getIntExtra("ID_KEY", 0);
        // Returns early only when SHOW_IF_APP_FOREGROUND is absent or false and the app is in the
        // foreground; in that case no wake lock is taken either.
        if (!intent.getBooleanExtra("SHOW_IF_APP_FOREGROUND", false) && ADMPlugin.isAppForeground(context)) {
            Log.d("AndroidNative", "App is foreground, local notification " + id + " not shown");
            return;
        }
        int wakeLockTime = intent.getIntExtra("WAKE_LOCK_TIME", 0);
        // With a timeout, the lock lapses by itself after wakeLockTime milliseconds, so no release
        // call is needed; 0 or a missing extra skips it.
        if (wakeLockTime > 0) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AndroidNative:LocalNotification")
                    .acquire(wakeLockTime);
        }

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.putExtra("ID_KEY", id);
        // With the id as request code there is one PendingIntent per id, and FLAG_UPDATE_CURRENT
        // puts the new extras on an earlier one with the same id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, launch,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String message = intent.getStringExtra("MESSAGE_KEY");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Tools.pushChannelId)
                .setSmallIcon(ADMPlugin.smallIconId(context, intent.getStringExtra("ICON_NAME")))
                .setContentTitle(intent.getStringExtra("TITILE_KEY"))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        Uri sound = ADMPlugin.rawSound(context, intent.getStringExtra("SOUND_NAME"));
        if (sound != null) {
            builder.setSound(sound);
        }
        if (intent.getBooleanExtra("VIBRATION", false)) {
            // The values alternate off and on times in milliseconds: wait 500, vibrate 500, wait
            // 500, vibrate 500.
            builder.setVibrate(new long[]{500, 500, 500, 500});
        }
        Bitmap largeIcon = drawable(context, intent.getStringExtra("LARGE_ICON"));
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        Bitmap bigPicture = drawable(context, intent.getStringExtra("BIG_PICTURE"));
        if (bigPicture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPicture).setSummaryText(message));
        }
        String color = intent.getStringExtra("COLOR");
        // A missing or empty COLOR keeps the default; a value such as "#FF0000" becomes Color.RED.
        if (color != null && !color.isEmpty()) {
            builder.setColor(Color.parseColor(color));
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under an id that is already shown replaces that notification.
        notificationManager.notify(id, builder.build());
    }

    private static Bitmap drawable(Context context, String name) {
        // getIdentifier returns 0 when this package has no drawable of that name.
        int resourceId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return resourceId != 0 ? BitmapFactory.decodeResource(context.getResources(), resourceId) : null;
    }
}
