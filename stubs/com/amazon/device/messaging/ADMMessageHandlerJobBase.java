package com.amazon.device.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Amazon Device Messaging's job handler: as ADMMessageHandlerBase, with the context
 * handed to each call.
 */
public abstract class ADMMessageHandlerJobBase extends Service {
    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onRegistrationError(Context context, String error);

    /**
     * Intents reach this stub by a plain service start, not through the job scheduling that
     * Amazon's job handler runs under with its job id.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ADMMessageReceiver.dispatch(intent, message -> onMessage(this, message), id -> onRegistered(this, id),
                id -> onUnregistered(this, id), error -> onRegistrationError(this, error));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
