// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity (not served by any
// registry): a plain Activity, so the game's activity runs without the engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
