// Stand-in for Firebase's Unity activity com.google.firebase.MessagingUnityPlayerActivity (not
// served by any registry): a plain UnityPlayerActivity.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
