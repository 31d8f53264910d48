/*
 * Job-based counterpart of the intent-based ADM handler, registered by ADMPlugin's receiver only
 * when the job base class can be loaded. Each callback forwards as the intent-based one does:
 * messages are posted as notifications and registration results are reported to Unity.
 */
package com.dalravia.utils.adm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerJobBase;

public class ADMMessageHandlerNextGen extends ADMMessageHandlerJobBase {
    private static final String TAG = "ADMMessageHandlerNextGen";

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "ADMMessageHandlerNextGen:onMessage");
        // The callback's context, not the handler, is used to reach system services and
        // preferences.
        ADMPlugin.postNotification(context, intent.getExtras());
    }

    @Override
    protected void onRegistered(Context context, String newRegistrationId) {
        Log.i(TAG, "ADMMessageHandlerNextGen:onRegistered " + newRegistrationId);
        ADMPlugin.onRegisterSuccess(newRegistrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "ADMMessageHandlerNextGen:onUnregistered " + registrationId);
    }

    @Override
    protected void onRegistrationError(Context context, String error) {
        Log.e(TAG, "ADMMessageHandlerNextGen:onRegistrationError " + error);
        ADMPlugin.onRegisterFailed(error);
    }
}
