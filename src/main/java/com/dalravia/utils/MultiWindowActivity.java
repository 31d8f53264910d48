/*
 * Keeps the Unity player running while the activity is paused in multi-window mode, and pauses the
 * player when the activity stops instead.
 */
package com.dalravia.utils;

import android.os.Build;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MultiWindowActivity extends UnityPlayerActivity {
    /**
     * Always false below Android N, where the multi-window query does not exist.
     */
    public boolean isMultiWindow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();
    }

    public void onPause() {
        if(!isMultiWindow())
            super.onPause();
        else{
            // In multi-window mode the player is hidden from the base class so it keeps running
            UnityPlayer p = mUnityPlayer;
            mUnityPlayer = null;
            try {
                // A NullPointerException from the base pause is swallowed so the player field is
                // still restored afterwards.
                super.onPause();
            }catch (NullPointerException e){

            }
            mUnityPlayer = p;
        }
    }

    public void onStop(){
        super.onStop();
        mUnityPlayer.pause();
    }
}
