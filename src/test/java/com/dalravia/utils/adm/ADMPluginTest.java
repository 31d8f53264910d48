/*
 * Exercises ADMPlugin and its message handler through broadcasts and services as the device would
 * run them. startGame builds a fresh activity and notification manager for each test. receive
 * sends an ADM message and delivers it, and shown lists what was posted. The tests cover
 * registration callbacks, how InitSettings styles notifications, skipping while the app is on top,
 * one-time launch data, checksum ordering and image download.
 */
package com.dalravia.utils.adm;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.dalravia.Device;
import com.dalravia.UnityLog;
import com.dalravia.activity.GuardedUnityPlayerActivity;
import com.dalravia.guildofheroes.R;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ADMPluginTest {
    private GuardedUnityPlayerActivity activity;
    private NotificationManager notifications;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(GuardedUnityPlayerActivity.class).setup().get();
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The broadcast is limited to this package, and Device.deliver runs the receiver and any
     * service it starts, so the notification is posted before this returns.
     */
    private void receive(Bundle extras) throws Exception {
        activity.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE")
                .setPackage(activity.getPackageName()).putExtras(extras));
        Device.deliver();
    }

    /**
     * "title" and "alert" become the notification's title and text.
     */
    private static Bundle message(String title, String alert) {
        Bundle extras = new Bundle();
        extras.putString("title", title);
        extras.putString("alert", alert);
        return extras;
    }

    private List<Notification> shown() {
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void registrationIdReachesTheGameObject() throws Exception {
        ADMPlugin.register("ADMReceiver", false);
        // Registration reports nothing synchronously the first time.
        assertTrue(UnityLog.messages().isEmpty());
        Device.deliver();
        String id = new com.amazon.device.messaging.ADM(activity).getRegistrationId();
        // The callback carries the registration id that ADM itself holds, prefixed "OK:".
        assertEquals(singletonList("ADMReceiver._ADMRegistrationCallback(OK:" + id + ")"), UnityLog.messages());

        ADMPlugin.register("ADMReceiver", false);
        // Once registered, a second call reports the same message at once, without a delivery.
        assertEquals(UnityLog.messages().get(0), UnityLog.messages().get(1));
    }

    @Test
    public void registrationErrorsReachTheGameObject() throws Exception {
        ADMPlugin.register("ADMReceiver", true);
        // A REGISTRATION broadcast with an "error" extra is reported as "ERR:" followed by that
        // error.
        activity.sendBroadcast(new Intent("com.amazon.device.messaging.intent.REGISTRATION")
                .setPackage(activity.getPackageName()).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        Device.deliver();
        assertTrue(UnityLog.messages().contains("ADMReceiver._ADMRegistrationCallback(ERR:SERVICE_NOT_AVAILABLE)"));

        // Without a current activity there is no context for ADM, so register reports
        // ERR:ADM_NOT_AVAILABLE at once.
        UnityPlayer.currentActivity = null;
        ADMPlugin.register("ADMReceiver", true);
        assertEquals("ADMReceiver._ADMRegistrationCallback(ERR:ADM_NOT_AVAILABLE)",
                UnityLog.messages().get(UnityLog.messages().size() - 1));
    }

    @Test
    public void messageBecomesANotificationStyledByTheSettings() throws Exception {
        // Icon name "notification", raw sound "notify", and the next flag set, which gives the
        // vibration checked below.
        ADMPlugin.InitSettings("notification", "", "notify", true, true, false, "");
        receive(message("Guild", "Raid starts"));
        Notification shown = shown().get(0);
        assertEquals("Guild", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Raid starts", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification, shown.getSmallIcon().getResId());
        // Sound and vibration are read from the notification's channel, because from Android O the
        // channel carries them rather than the notification.
        NotificationChannel channel = notifications.getNotificationChannel(shown.getChannelId());
        assertEquals(Uri.parse("android.resource://com.dalravia.guildofheroes/" + R.raw.notify), channel.getSound());
        assertArrayEquals(new long[]{500, 500, 500, 500}, channel.getVibrationPattern());
        // The received text is also kept in MyPref under property_message.
        assertTrue(activity.getSharedPreferences("MyPref", 0).getString("property_message", "").contains("Raid starts"));
    }

    @Test
    public void serviceHandlerPostsWithTheFallbackIconAndParsedData() {
        // An unknown icon name falls back to a fixed resource, and SOUND_SILENT with the flag
        // false leaves the channel without a vibration pattern.
        ADMPlugin.InitSettings("no_such_icon", "", "SOUND_SILENT", false, true, false, "");
        // With USE_PARSE true, title and alert come from the nested "data" JSON, so "Guild" and
        // "Raid starts" replace "Top" and "level".
        activity.getSharedPreferences("AN_PushNotificationBundle", 0).edit().putBoolean("USE_PARSE", true).commit();
        Bundle extras = message("Top", "level");
        extras.putString("data", "{\"data\":{\"title\":\"Guild\",\"alert\":\"Raid starts\"}}");
        // Starts the handler service directly, bypassing the broadcast receiver.
        Robolectric.buildService(ADMMessageHandler.class,
                new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtras(extras)).create().startCommand(0, 1);
        Notification shown = shown().get(0);
        assertEquals("Guild", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Raid starts", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.animator.design_appbar_state_list_animator, shown.getSmallIcon().getResId());
        assertEquals(null, notifications.getNotificationChannel(shown.getChannelId()).getVibrationPattern());
    }

    @Test
    public void nothingIsPostedWhileTheAppIsOnTopUnlessAsked() throws Exception {
        // Making the game's activity the top task is what the plugin reads as the app being in the
        // foreground.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(activity, GuardedUnityPlayerActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(singletonList(top));
        ADMPlugin.InitSettings("notification", "", "notify", false, false, false, "");
        receive(message("Guild", "Raid starts"));
        assertTrue(shown().isEmpty());
        // The message is still saved even though nothing was posted.
        assertTrue(activity.getSharedPreferences("MyPref", 0).contains("property_message"));
    }

    @Test
    public void savedLaunchDataReachesUnityOnce() {
        SharedPreferences store = activity.getSharedPreferences("AN_PushNotificationBundle", 0);
        store.edit().putString("ANDROID_NATIVE_GCM_DATA", "{\"raid\":1}").commit();
        ADMPlugin.InitSettings("notification", "", "notify", false, true, false, "");
        // The second InitSettings finds the data already removed, so only one callback is sent.
        ADMPlugin.InitSettings("notification", "", "notify", false, true, false, "");
        assertEquals(singletonList("GoogleCloudMessageService.GCMNotificationLaunchedCallback({\"raid\":1})"),
                UnityLog.messages());
        assertFalse(store.contains("ANDROID_NATIVE_GCM_DATA"));
    }

    @Test
    public void checksumCoversTheExtrasInUtf8KeyOrder() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("\uD83D\uDE00", "smile");
        extras.putString("\uFF21", "wide");
        extras.putString("collapse_key", "ignored");
        // Keys are sorted by their UTF-8 bytes: U+FF21 encodes as EF BC A1 and the emoji as F0 9F
        // 98 80, so U+FF21 comes first, although its UTF-16 form sorts after the surrogate D83D.
        // collapse_key and the checksum itself are excluded, and pairs are joined as key:value
        // with commas before MD5 and Base64.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("\uFF21:wide,\uD83D\uDE00:smile".getBytes("UTF-8"));
        extras.putString("adm_message_md5", Base64.getEncoder().encodeToString(md5));
        assertTrue(ADMPlugin.verifyMD5Checksum(extras));
        // Changing any covered value changes the digest, so verification fails.
        extras.putString("\uFF21", "changed");
        assertFalse(ADMPlugin.verifyMD5Checksum(extras));
    }

    @Test
    public void pictureIsDecodedFromAUrl() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/notification.png"));
        // Port 0 picks a free port; the server returns the PNG bytes from the project's resources
        // for /picture.png.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            Bitmap picture = ADMPlugin.getBitmapFromURL("http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png");
            assertNotNull(picture);
            // The test expects the decoded bitmap to keep the source image's 48-pixel width.
            assertEquals(48, picture.getWidth());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
