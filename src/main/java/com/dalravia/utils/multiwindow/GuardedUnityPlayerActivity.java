/*
 * Hosts a UnityPlayer view as the entire content of a title-less activity and relays lifecycle
 * callbacks, configuration and focus changes, memory warnings and input events to that player. The
 * player is created in onCreate, so every later callback relies on mUnityPlayer already being set.
 * Only quit and windowFocusChanged are wrapped so that a NullPointerException is logged rather
 * than thrown. Each new intent replaces the stored one, so later getIntent calls see the most
 * recent intent.
 */
package com.dalravia.utils.multiwindow;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class GuardedUnityPlayerActivity extends Activity
{
    protected UnityPlayer mUnityPlayer;

  	// Setup activity layout
  	@Override protected void onCreate (Bundle savedInstanceState)
  	{
  		// The no-title feature has to be requested before any content is set, so it comes ahead of
  		// setContentView.
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
  		super.onCreate(savedInstanceState);

  		mUnityPlayer = new UnityPlayer(this);
  		setContentView(mUnityPlayer);
  		mUnityPlayer.requestFocus();
  	}

  	// Quit Unity
  	@Override protected void onDestroy ()
  	{
  		// Catching the NullPointerException lets super.onDestroy still run if quitting the player
  		// throws.
  		try {
  			mUnityPlayer.quit();
  		} catch (NullPointerException e) {
            Log.e("Unity - dalravia", "Exception during mUnityPlayer.quit(): "+e);
        }
  		super.onDestroy();
  	}

  	// Pause Unity
  	@Override protected void onPause()
  	{
  		super.onPause();
  		mUnityPlayer.pause();
  	}

  	// Resume Unity
  	@Override protected void onResume()
  	{
  		super.onResume();
  		mUnityPlayer.resume();
  	}

  	// Pass configuration changes on to Unity.
  	@Override public void onConfigurationChanged(Configuration newConfig)
  	{
  		super.onConfigurationChanged(newConfig);
  		mUnityPlayer.configurationChanged(newConfig);
  	}

  	// Notify Unity of the focus change.
  	@Override public void onWindowFocusChanged(boolean hasFocus)
  	{
  		super.onWindowFocusChanged(hasFocus);
  		try {
  			 mUnityPlayer.windowFocusChanged(hasFocus);
  		} catch (NullPointerException e) {
            Log.e("Unity - dalravia", "Exception during mUnityPlayer.windowFocusChanged: "+e);
        }
  	}

  	// Force injection of multiple-type key events by overriding dispatchKeyEvent().
  	@Override public boolean dispatchKeyEvent(KeyEvent event)
  	{
  		// ACTION_MULTIPLE events go straight to the player instead of through the default
  		// dispatch. All other actions take the normal path, which can end in onKeyDown or onKeyUp
  		// below.
  		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
  			return mUnityPlayer.injectEvent(event);
  		return super.dispatchKeyEvent(event);
  	}

  	// Pass any events not handled by (unfocused) views straight to UnityPlayer
  	@Override public boolean onKeyUp(int keyCode, KeyEvent event){ return mUnityPlayer.injectEvent(event);    }
  	@Override public boolean onKeyDown(int keyCode, KeyEvent event){ return mUnityPlayer.injectEvent(event);  }
  	@Override public boolean onTouchEvent(MotionEvent event){ return mUnityPlayer.injectEvent(event);         }

  	@Override public boolean onGenericMotionEvent(MotionEvent event){ return mUnityPlayer.injectEvent(event); }

  	@Override public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the running-critical trim level is treated like onLowMemory; lower levels reach the
        // superclass alone.
        if(level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
            mUnityPlayer.lowMemory();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //noinspection ConstantConditions
        this.mUnityPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //noinspection ConstantConditions
        this.mUnityPlayer.stop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent means a later getIntent returns this intent instead of the one
        // the activity was first started with.
        this.setIntent(intent);
    }
}
