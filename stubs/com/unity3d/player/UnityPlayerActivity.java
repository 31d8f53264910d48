package com.unity3d.player;

/**
 * Stand-in for the Unity engine's player activity. The project's own guarded activity already
 * does what Unity's does: create the player, show it and drive it through the lifecycle.
 */
public class UnityPlayerActivity extends com.dalravia.utils.multiwindow.GuardedUnityPlayerActivity {
}
