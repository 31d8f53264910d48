package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.function.Consumer;

/**
 * Stand-in for Amazon Device Messaging's receiver. It hands REGISTRATION and RECEIVE intents to the
 * app's job handler when one is registered, else to its service handler, by starting that service
 * with the intent.
 */
public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<?> serviceClass;
    private Class<?> jobServiceClass;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public void registerJobServiceClass(Class<? extends ADMMessageHandlerJobBase> jobServiceClass, int jobId) {
        this.jobServiceClass = jobServiceClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Class<?> handler = jobServiceClass != null ? jobServiceClass : serviceClass;
        context.startService(new Intent(intent).setClass(context, handler));
    }

    /** Turns a RECEIVE intent into a message, a REGISTRATION intent into its outcome. */
    static void dispatch(Intent intent, Consumer<Intent> onMessage, Consumer<String> onRegistered,
                         Consumer<String> onUnregistered, Consumer<String> onRegistrationError) {
        if (ADM.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage.accept(intent);
        } else if (intent.hasExtra("error")) {
            onRegistrationError.accept(intent.getStringExtra("error"));
        } else if (intent.hasExtra("unregistered")) {
            onUnregistered.accept(intent.getStringExtra("unregistered"));
        } else {
            onRegistered.accept(intent.getStringExtra("registration_id"));
        }
    }
}
