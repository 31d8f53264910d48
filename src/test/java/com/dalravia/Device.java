/*
 * Test helper that makes pending work run in order: it drains the main looper, then starts each
 * queued service, runs it through create, startCommand and destroy, and drains the looper again.
 */
package com.dalravia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Does the device's part: delivers pending broadcasts and runs the services they start. */
public final class Device {
    public static void deliver() throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Loops because a service may send broadcasts that queue further services, and those must
        // run before it returns.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service =
                    Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            // startId 1 acts as the first start request; destroy ends the service, so it keeps no
            // state into the next run.
            Robolectric.buildService(service, started).create().startCommand(0, 1).destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
