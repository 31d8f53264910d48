package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;

/**
 * Stand-in for the Unity engine's player view. It runs no engine: each call the host activity
 * makes is logged under the tag "UnityPlayer", and messages to game objects are logged under
 * "Unity", where a Unity script would receive them.
 */
public class UnityPlayer extends View {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        call("created");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }

    private static void call(String what) {
        Log.i("UnityPlayer", what);
    }

    public void start() {
        call("start");
    }

    public void resume() {
        call("resume");
    }

    public void pause() {
        call("pause");
    }

    public void stop() {
        call("stop");
    }

    public void quit() {
        call("quit");
    }

    public void configurationChanged(Configuration newConfig) {
        call("configurationChanged " + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        call("windowFocusChanged " + hasFocus);
    }

    public void lowMemory() {
        call("lowMemory");
    }

    public boolean injectEvent(InputEvent event) {
        call("injectEvent " + event.getClass().getSimpleName());
        return true;
    }
}
