package com.androidnative.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.androidnative.utils.b_2;
import com.unity3d.player.UnityPlayer;

import java.util.UUID;

/**
 * Stand-in for the Android Native plug-in's cloud messaging service. It issues a registration id
 * per sender and keeps it, and serves the last push data saved under ANDROID_NATIVE_GCM_DATA; what
 * it reports goes to the GoogleCloudMessageService game object.
 */
public class ANCloudMessageService {
    private static final String DATA_KEY = "ANDROID_NATIVE_GCM_DATA";
    private static final ANCloudMessageService instance = new ANCloudMessageService();

    public static ANCloudMessageService GetInstance() {
        return instance;
    }

    private static SharedPreferences store() {
        return b_2.a().getSharedPreferences("AN_PushNotificationBundle", Context.MODE_PRIVATE);
    }

    public void registerDevice(String senderId) {
        String key = "GCM_REGISTRATION_ID_" + senderId;
        String registrationId = store().getString(key, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            store().edit().putString(key, registrationId).commit();
        }
        UnityPlayer.UnitySendMessage("GoogleCloudMessageService", "OnRegistrationReceived", registrationId);
    }

    public void LoadLastMessage() {
        UnityPlayer.UnitySendMessage("GoogleCloudMessageService", "OnLastMessageLoaded", store().getString(DATA_KEY, ""));
    }

    public void RemoveLastMessageInfo() {
        store().edit().remove(DATA_KEY).commit();
    }
}
