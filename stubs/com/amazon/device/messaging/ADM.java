package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Amazon Device Messaging on the device. It issues a random registration id, keeps it
 * and delivers it as the device does: a REGISTRATION broadcast to this app.
 */
public class ADM {
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final Context context;

    public ADM(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("ADM needs a context");
        }
        this.context = context.getApplicationContext();
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        return store().getString(KEY_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String registrationId = "amzn1.adm-registration." + UUID.randomUUID();
        store().edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
                .putExtra(KEY_REGISTRATION_ID, registrationId));
    }
}
