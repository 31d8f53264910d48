package com.androidnative.utils;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the Android Native plug-in's context holder: the Unity activity and its application.
 */
public class b_2 {
    public static Context a() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    public static Activity b() {
        return UnityPlayer.currentActivity;
    }
}
