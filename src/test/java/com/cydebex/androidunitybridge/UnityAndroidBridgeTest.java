/*
 * Checks how UnityAndroidBridge handles permission results. With request code 0, it sends an
 * outcome to Unity through UnityPlayer.messages, and it opens the app-settings dialog only when
 * the permission is denied and the system would no longer show a rationale. Request code 1 sends
 * nothing. Creating the activity also stores it in UnityAndroidBridge.context.
 */
package com.cydebex.androidunitybridge;

import android.Manifest;
import android.content.pm.PackageManager;

import com.cydebex.permissiongranter.PermissionGranter;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidBridgeTest {

    private static final String[] CALL = {Manifest.permission.CALL_PHONE};

    @Test
    public void requestCodeZeroLeadsToTheSettingsDialogOnlyWhenDeniedForGood() {
        UnityAndroidBridge activity = Robolectric.buildActivity(UnityAndroidBridge.class).setup().get();
        assertSame(activity, UnityAndroidBridge.context);
        // A repeat ask makes the settings dialog available.
        PermissionGranter.GrantPermission(activity, "android_permission_CALL_PHONE", "Phone", "msg", "true", "false");
        UnityPlayer.messages.clear();

        // Request code 1 produces no message, which is why three results below give exactly three
        // messages.
        activity.onRequestPermissionsResult(1, CALL, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The message follows the granted state set just above.
        activity.onRequestPermissionsResult(0, CALL, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        activity.onRequestPermissionsResult(0, CALL, new int[]{PackageManager.PERMISSION_DENIED});
        // A cancelled request comes back with empty arrays.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(3, UnityPlayer.messages.size());
        assertTrue(UnityPlayer.messages.get(0).endsWith("(PERMISSION_GRANTED)"));
        assertTrue(UnityPlayer.messages.get(1).endsWith("(PERMISSION_DENIED)"));
        assertTrue(UnityPlayer.messages.get(2).endsWith("(PERMISSION_DENIED)"));
        // No dialog so far, because every denial above still had a rationale to show.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false);
        // Once the rationale flag is false, the denial counts as permanent and the settings dialog
        // opens.
        activity.onRequestPermissionsResult(0, CALL, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
