package com.dalravia;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

/** What reached the Unity stand-in: the player's calls and the messages sent to game objects. */
public final class UnityLog {
    public static List<String> playerCalls() {
        return logged("UnityPlayer");
    }

    public static List<String> messages() {
        return logged("Unity");
    }

    private static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
