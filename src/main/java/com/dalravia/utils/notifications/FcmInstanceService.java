/*
 * Forwards a refreshed Firebase instance-ID token to the Unity object
 * FcmPushTokenRefreshListenerObject through its PushTokenRefreshCallback method, and only logs any
 * failure.
 */
package com.dalravia.utils.notifications;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.unity3d.player.UnityPlayer;

public class FcmInstanceService extends FirebaseInstanceIdService {
    /**
     * Called if InstanceID token is updated; forwards the current token to Unity.
     */
    @Override
    public void onTokenRefresh() {
        // Catching Throwable also covers errors raised while fetching the token, so nothing
        // escapes the service callback.
        try {
            UnityPlayer.UnitySendMessage("FcmPushTokenRefreshListenerObject", "PushTokenRefreshCallback",
                    Tools.getFirebaseToken());
        } catch (Throwable e) {
            Log.d("AndroidNative - FCM", "Failed to send message to UnityPlayer: " + e);
        }
    }
}
