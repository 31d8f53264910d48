package com.dalravia;

import com.dalravia.activity.GuardedUnityPlayerActivity;
import com.dalravia.guildofheroes.MemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game in its host: the launcher activity as Android starts it, then the calls that
 * the game's Unity scripts make at start. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(GuardedUnityPlayerActivity.class).setup();

        System.out.println("MemInfo: Java heap " + MemInfo.GetJavaHeapAllocated() + " of "
                + MemInfo.GetJavaHeapMaxSize() + ", native heap " + MemInfo.GetNativeHeapAllocated()
                + ", threads " + MemInfo.GetThreadsCount());
    }
}
