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

        activity.onRequestPermissionsResult(1, CALL, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(0, CALL, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        activity.onRequestPermissionsResult(0, CALL, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, UnityPlayer.messages.size());
        assertTrue(UnityPlayer.messages.get(1).endsWith("(PERMISSION_GRANTED)"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false);
        activity.onRequestPermissionsResult(0, CALL, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
