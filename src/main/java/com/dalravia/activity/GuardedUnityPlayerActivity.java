/*
 * Runs the Unity activity's pause and destroy steps so that any exception or error they throw
 * closes the whole app instead of propagating.
 */
package com.dalravia.activity;

import com.unity3d.player.UnityPlayerActivity;

public class GuardedUnityPlayerActivity extends UnityPlayerActivity {
    protected void exitApp() {
        // finishAffinity closes this task's activities before System.exit ends the process.
        finishAffinity();
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception | Error e) {
            exitApp();
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception | Error e) {
            exitApp();
        }
    }
}
