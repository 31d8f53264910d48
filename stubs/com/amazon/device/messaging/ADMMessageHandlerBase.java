package com.amazon.device.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Amazon Device Messaging's service handler: a REGISTRATION intent becomes
 * onRegistered, onUnregistered or onRegistrationError, a RECEIVE intent onMessage.
 */
public abstract class ADMMessageHandlerBase extends Service {
    /**
     * Unlike Amazon's handler, an IntentService that names its worker thread after className, this
     * stub ignores className and dispatches each intent on the main thread.
     */
    protected ADMMessageHandlerBase(String className) {
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onRegistrationError(String error);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ADMMessageReceiver.dispatch(intent, this::onMessage, this::onRegistered, this::onUnregistered,
                this::onRegistrationError);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
