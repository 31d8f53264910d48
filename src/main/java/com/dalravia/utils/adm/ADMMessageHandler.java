/*
 * Receives Amazon Device Messaging events through the intent-based handler base and forwards them
 * to ADMPlugin. Messages become posted notifications, and registration success or failure goes
 * back to Unity as a prefixed callback. Unregistration is only logged.
 */
package com.dalravia.utils.adm;

import android.content.Intent;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;

public class ADMMessageHandler extends ADMMessageHandlerBase {
    private static final String TAG = "ADMMessageHandler";

    public ADMMessageHandler() {
        // The no-argument form passes this class's own name as the service name.
        super(ADMMessageHandler.class.getName());
    }

    public ADMMessageHandler(String className) {
        super(className);
    }

    @Override
    protected void onMessage(Intent intent) {
        Log.i(TAG, "ADMMessageHandler:onMessage");
        // The handler itself serves as the Context for system services and preferences.
        ADMPlugin.postNotification(this, intent.getExtras());
    }

    @Override
    protected void onRegistered(String newRegistrationId) {
        Log.i(TAG, "ADMMessageHandler:onRegistered " + newRegistrationId);
        ADMPlugin.onRegisterSuccess(newRegistrationId);
    }

    @Override
    protected void onUnregistered(String registrationId) {
        Log.i(TAG, "ADMMessageHandler:onUnregistered " + registrationId);
    }

    @Override
    protected void onRegistrationError(String error) {
        Log.e(TAG, "ADMMessageHandler:onRegistrationError " + error);
        ADMPlugin.onRegisterFailed(error);
    }
}
