// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (not served by any registry):
// UnitySendMessage logs each message and keeps it, so examples and tests can read what Unity got.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        messages.add(gameObject + "." + method + "(" + message + ")");
    }
}
