package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Stand-in for Firebase's instance id: issues a random token once per install and keeps it. A
 * newly issued token starts the app's FirebaseInstanceIdService with INSTANCE_ID_EVENT.
 */
public class FirebaseInstanceId {
    static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    /**
     * In this stub the token is made on the device and returned at once. Firebase's getToken gets
     * it from the server and can return null while that request runs.
     */
    public String getToken() {
        SharedPreferences store = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = store.getString("token", null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            store.edit().putString("token", token).commit();
            Intent event = new Intent(INSTANCE_ID_EVENT).setPackage(context.getPackageName());
            ResolveInfo service = context.getPackageManager().resolveService(event, 0);
            if (service != null) {
                context.startService(event.setClassName(context, service.serviceInfo.name));
            }
        }
        return token;
    }
}
