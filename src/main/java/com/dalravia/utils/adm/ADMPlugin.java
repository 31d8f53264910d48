/*
 * Bridges Amazon Device Messaging and Unity. register obtains or requests a registration id and
 * reports it to a named Unity object; the message handlers call back into onRegisterSuccess,
 * onRegisterFailed and postNotification; postNotification builds a system notification from the
 * message extras. Notification icon, sound and vibration come from settings that InitSettings
 * writes to shared preferences and postNotification reads back, so they apply only to messages
 * arriving after InitSettings ran. The static gameObject and DEBUG fields are shared by every
 * callback and are set only by register. A nested calculator checks a message's MD5 checksum
 * against its extras.
 */
package com.dalravia.utils.adm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.dalravia.guildofheroes.R;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class ADMPlugin {
    /**
     * Job id under which the receiver registers the job-based handler.
     */
    public static final int JOB_ID = 69;
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "ADMPlugin";
    /**
     * ADM client created by register; null until then.
     */
    static ADM adm;
    /**
     * Gates msg logging; set from register's second argument.
     */
    static boolean DEBUG = false;
    /**
     * Target of both registration callbacks, so register must set it before any registration
     * result arrives.
     */
    static String gameObject;
    /**
     * Shared by the builder and the channel created on API 26 and above, so posted notifications
     * land in that channel.
     */
    static final String channelId = "notifications_push_generic";

    /**
     * Receiver that routes ADM broadcasts to the intent-based handler class and also registers the
     * job-based handler when its base class can be loaded.
     */
    public static class MessageAlertReceiver extends ADMMessageReceiver {
        /**
         * Static, so once any instance finds the job base class the flag stays true for the
         * process.
         */
        static boolean ADMLatestAvailable = false;

        public MessageAlertReceiver() {
            super(ADMMessageHandler.class);
            try {
                // Loading by name throws ClassNotFoundException instead of failing at link time
                // when the installed ADM library lacks the job base class.
                Class.forName("com.amazon.device.messaging.ADMMessageHandlerJobBase");
                ADMLatestAvailable = true;
                Log.i(ADMPlugin.TAG, "NextGen Job-based ADM implementation available");
            } catch (ClassNotFoundException e) {
                Log.i(ADMPlugin.TAG, "NextGen Job-based ADM implementation NOT available, resort to legacy");
            }
            if (ADMLatestAvailable) {
                registerJobServiceClass(ADMMessageHandlerNextGen.class, JOB_ID);
            }
        }
    }

    /**
     * Stores the settings that postNotification reads later, then hands any pending payload saved
     * under ANDROID_NATIVE_GCM_DATA to the Unity GoogleCloudMessageService object. Needs
     * UnityPlayer.currentActivity to be set.
     */
    public static void InitSettings(String smallIcon, String largeIcon, String sndFile, boolean vibrate, boolean showWhenForeground, boolean replaceOldWithNew, String notificationColor) {
        SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("AN_PushNotificationBundle", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("SMALL_ICON_NAME", smallIcon);
        edit.putString("LARGE_ICON_NAME", largeIcon);
        edit.putString("SOUND_NAME", sndFile);
        edit.putBoolean("VIBRATION", vibrate);
        edit.putBoolean("SHOW_WHEN_APP_FOREGROUND", showWhenForeground);
        edit.putBoolean("REPLACE_OLD_WITH_NEW", replaceOldWithNew);
        edit.putString("NOTIFICATION_COLOR", notificationColor);
        if (pref.contains("ANDROID_NATIVE_GCM_DATA")) {
            String data = pref.getString("ANDROID_NATIVE_GCM_DATA", "");
            try {
                // UnitySendMessage is a native call; if it throws UnsatisfiedLinkError, the error
                // is logged and the payload is still removed below.
                UnityPlayer.UnitySendMessage("GoogleCloudMessageService", "GCMNotificationLaunchedCallback", data);
                Log.d("AndroidNative", "[sendPushCallback] data: " + data);
            } catch (UnsatisfiedLinkError e) {
                Log.d("AndroidNative", "Trying to call GCM push received callback, but the App closed!");
            }
            // The payload is removed whether or not delivery succeeded, so it is handed over at
            // most once.
            edit.remove("ANDROID_NATIVE_GCM_DATA");
        }
        // commit writes synchronously, applying the settings and the removal together.
        edit.commit();
    }

    /**
     * Overwrites the single property_message entry in MyPref with the bundle's toString text, so
     * only the latest message is kept.
     */
    @SuppressLint("NewApi")
    public static void SaveMessgaBundle(Context sender, Bundle bundle) {
        SharedPreferences.Editor editor = sender.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
        editor.putString("property_message", bundle.toString());
        editor.commit();
        Log.i(TAG, "Push Notification Saved");
    }

    /**
     * BitmapFactory returns null for data it cannot decode; network failures surface as
     * IOException.
     */
    public static Bitmap getBitmapFromURL(String src) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
        connection.setDoInput(true);
        connection.connect();
        try (InputStream input = connection.getInputStream()) {
            return BitmapFactory.decodeStream(input);
        } finally {
            // Runs after try-with-resources has closed the stream, including when decoding throws.
            connection.disconnect();
        }
    }

    /**
     * Silent unless register was called with DbgLog true.
     */
    static void msg(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void onRegisterFailed(String msg) {
        // Sends ERR: plus the reason, e.g. ERR:ADM_NOT_AVAILABLE when register cannot load ADM.
        UnityPlayer.UnitySendMessage(gameObject, "_ADMRegistrationCallback", "ERR:" + msg);
    }

    public static void onRegisterSuccess(String token) {
        // Same Unity method with an OK: prefix, so both outcomes arrive at one method and differ
        // by prefix.
        UnityPlayer.UnitySendMessage(gameObject, "_ADMRegistrationCallback", "OK:" + token);
    }

    /**
     * Works in order: save the raw bundle, read settings, stop if foreground display is off and
     * the app is in front, pick title and text, then build the launch intent, sound, vibration and
     * channel. Any exception is logged and the notification is dropped.
     */
    public static void postNotification(Context context, Bundle data) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.i(TAG, "Push Notification Sended: ");
        try {
            SaveMessgaBundle(context, data);
            SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AN_PushNotificationBundle", Context.MODE_PRIVATE);
            // Defaults apply when InitSettings never ran: no vibration, and shown even when the
            // app is in front.
            String smallIconName = preferences.getString("SMALL_ICON_NAME", "");
            String soundFileName = preferences.getString("SOUND_NAME", "");
            boolean vibrate = preferences.getBoolean("VIBRATION", false);
            boolean showWhenForeground = preferences.getBoolean("SHOW_WHEN_APP_FOREGROUND", true);
            boolean useParse = preferences.getBoolean("USE_PARSE", false);
            Log.d(TAG, "Push Notification Show when App Is Foreground " + showWhenForeground);
            // The foreground check runs only when foreground display is turned off.
            if (!showWhenForeground && isAppForeground(context)) {
                Log.d(TAG, "App is Foreground, so don't show received push notification");
                return;
            }
            String title = data.getString("title");
            String message = data.getString("alert");
            // With USE_PARSE true, a data extra such as {"data":{"title":"T","alert":"A"}}
            // replaces the title and alert taken from the extras.
            if (useParse && data.containsKey("data")) {
                JSONObject jsonObject = new JSONObject(data.getString("data"));
                if (jsonObject.has("data")) {
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                    title = jsonObjectData.getString("title");
                    message = jsonObjectData.getString("alert");
                }
            }
            // Tapping opens the app's launcher activity.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
            // Low 32 bits of the clock in ms, used as both request code and notification id, so
            // successive notifications get distinct ids and stack rather than replacing each
            // other.
            int requestID = (int) System.currentTimeMillis();
            Log.d(TAG, "Data retrived, requestID: " + requestID);
            // FLAG_IMMUTABLE is passed only on API 23 and above; older versions get 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            int iconResID = smallIconId(context, smallIconName);
            Uri notificationSound = null;
            // The literal SOUND_SILENT turns sound off; any other name is looked up as a raw
            // resource.
            boolean silent = soundFileName.equals("SOUND_SILENT");
            if (!silent) {
                notificationSound = rawSound(context, soundFileName);
            }
            // From API 26 the builder takes the channel id; older versions use the constructor
            // without a channel.
            NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(context, channelId) : new NotificationCompat.Builder(context);
            builder.setSmallIcon(iconResID);
            builder.setContentTitle(title);
            // Big text shows the whole message when expanded; setContentText supplies the
            // collapsed line.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(message);
            builder.setStyle(style);
            builder.setContentText(message);
            // The defaults depend on whether a custom sound was found; in that case setSound
            // supplies it. SOUND_SILENT leaves the default sound out.
            if (notificationSound != null) {
                builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                builder.setSound(notificationSound);
            } else {
                builder.setDefaults(silent ? NotificationCompat.DEFAULT_LIGHTS : NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
            }
            if (vibrate) {
                // Durations in ms alternate off and on: wait 500, buzz 500, wait 500, buzz 500.
                // The empty array below disables vibration.
                builder.setVibrate(new long[]{500, 500, 500, 500});
            } else {
                builder.setVibrate(new long[0]);
            }
            builder.setContentIntent(pendingIntent);
            // Tapping the notification also dismisses it.
            builder.setAutoCancel(true);
            // From API 26 the channel, not the notification, carries the sound and vibration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Built on every post, but Android keeps an existing channel's sound and vibration
                // as first created, so later changes to these settings do not reach an already
                // existing channel.
                NotificationChannel channel = new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                // A null sound makes the channel silent.
                if (notificationSound != null || silent) {
                    channel.setSound(notificationSound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                }
                if (vibrate) {
                    channel.setVibrationPattern(new long[]{500, 500, 500, 500});
                }
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(requestID, builder.build());
        } catch (Exception ex) {
            // Failures such as malformed JSON in the data extra end here; String.valueOf turns a
            // null message into the text null.
            Log.d(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
    }

    /**
     * True while this app's activity tops the running task.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        // Requests only the single most recent task and compares its top activity's package with
        // this app's; an empty list counts as background.
        return !taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().equals(context.getApplicationContext().getPackageName());
    }

    /**
     * The named drawable, or the fallback icon when no drawable has that name, since getIdentifier
     * returns 0 for unknown names.
     */
    public static int smallIconId(Context context, String name) {
        int iconID = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return iconID != 0 ? iconID : R.animator.design_appbar_state_list_animator;
    }

    /**
     * The named raw resource as a sound, or null when there is none.
     */
    public static Uri rawSound(Context context, String name) {
        int res_id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        return res_id != 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + res_id) : null;
    }

    /**
     * Called from Unity: records the callback object and debug flag, then reports an existing
     * registration id at once or starts registration. A started registration reports back later
     * through the handlers' onRegistered or onRegistrationError.
     */
    public static void register(String name, boolean DbgLog) {
        DEBUG = DbgLog;
        gameObject = name;
        try {
            // Throws ClassNotFoundException when the ADM library is absent; the catch reports that
            // as ADM_NOT_AVAILABLE.
            Class.forName("com.amazon.device.messaging.ADM");
            // Needs UnityPlayer.currentActivity to be set.
            adm = new ADM(UnityPlayer.currentActivity);
            String token = adm.getRegistrationId();
            if (token != null) {
                onRegisterSuccess(token);
            } else {
                adm.startRegister();
            }
        } catch (Exception e) {
            msg("ADM not available! " + e);
            onRegisterFailed("ADM_NOT_AVAILABLE");
        }
    }

    /**
     * Rebuilds the map of extras, minus adm_message_md5 and collapse_key, computes its checksum
     * with the nested calculator, and compares it with the adm_message_md5 extra, trimming both
     * sides.
     */
    public static boolean verifyMD5Checksum(Bundle intentExtras) {
        Set<String> extraKeys = intentExtras.keySet();
        Map<String, String> fragmentData = new HashMap<>();
        for (String key : extraKeys) {
            if (!key.equals("adm_message_md5") && !key.equals("collapse_key")) {
                // Each remaining extra is read as a string; getString gives null for non-string
                // values, which later serializes as the text null.
                String value = intentExtras.getString(key);
                fragmentData.put(key, value);
            }
        }
        String utf8Md5 = new ADMMD5ChecksumCalculator().calculateChecksum(fragmentData);
        Log.i(TAG, "ADMMessageHandler:onMessage App md5: " + utf8Md5);
        String admMd5 = intentExtras.getString("adm_message_md5");
        Log.i(TAG, "ADMMessageHandler:onMessage ADM md5: " + admMd5);
        return admMd5.trim().equals(utf8Md5.trim());
    }

    /**
     * Computes Base64(MD5(serialized map)), where entries are written as key:value, sorted by
     * UTF-8 byte order and joined by commas.
     */
    static class ADMMD5ChecksumCalculator {
        private static final String ALGORITHM = "MD5";
        private static final String ENCODING = "UTF-8";

        ADMMD5ChecksumCalculator() {
        }

        /**
         * Orders by unsigned UTF-8 bytes rather than String.compareTo's UTF-16 code units; the two
         * orders can differ for characters beyond the Basic Multilingual Plane.
         */
        private class UTF8CodeUnitStringComparator implements Comparator<String>, Serializable {
            private UTF8CodeUnitStringComparator() {
            }

            @Override
            public int compare(String firstString, String secondString) {
                try {
                    byte[] firstBytes = firstString.getBytes(ENCODING);
                    byte[] secondBytes = secondString.getBytes(ENCODING);
                    int minLength = Math.min(firstBytes.length, secondBytes.length);
                    for (int i = 0; i < minLength; i++) {
                        // Masking with 255 compares bytes as unsigned, so a multi-byte lead byte
                        // such as 0xC3 (195) sorts after ASCII instead of going negative.
                        int firstByte = firstBytes[i] & 255;
                        int secondByte = secondBytes[i] & 255;
                        if (firstByte != secondByte) {
                            return firstByte - secondByte;
                        }
                    }
                    // With an equal prefix, the shorter string sorts first, e.g. ab before abc.
                    return firstBytes.length - secondBytes.length;
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("UTF-8 not supported!", e);
                }
            }
        }

        /**
         * MD5 of the UTF-8 bytes; a missing algorithm or encoding is rethrown as an unchecked
         * exception.
         */
        private byte[] getMd5Bytes(String data) {
            try {
                byte[] dataInUTF8 = data.getBytes(ENCODING);
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM);
                    messageDigest.update(dataInUTF8);
                    return messageDigest.digest();
                } catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException("MD5 not supported!", e);
                }
            } catch (UnsupportedEncodingException e2) {
                throw new RuntimeException("UTF-8 not supported!", e2);
            }
        }

        private String getSerializedMap(Map<String, String> map) {
            // Sorting makes the output independent of the bundle's key iteration order.
            Map<String, String> sortedMap = new TreeMap<>(new UTF8CodeUnitStringComparator());
            sortedMap.putAll(map);
            StringBuilder stringBuilder = new StringBuilder();
            int mapItemCount = 0;
            for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
                // Example: {b=2, a=1} serializes to a:1,b:2, with commas between entries and none
                // after the last.
                stringBuilder.append(String.format("%s:%s", entry.getKey(), entry.getValue()));
                mapItemCount++;
                if (mapItemCount < sortedMap.size()) {
                    stringBuilder.append(",");
                }
            }
            return stringBuilder.toString();
        }

        public String calculateChecksum(Map<String, String> map) {
            byte[] data = getMd5Bytes(getSerializedMap(map));
            // Flag 0 is Base64.DEFAULT, which ends the output with a newline; that is why
            // verifyMD5Checksum trims before comparing.
            return new String(Base64.encode(data, 0));
        }
    }
}
