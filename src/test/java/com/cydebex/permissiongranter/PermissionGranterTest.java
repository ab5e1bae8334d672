/*
 * Exercises the Unity-facing flow of PermissionGranter on a UnityAndroidBridge activity and reads
 * every outcome from UnityPlayer.messages, whose expected form sent() builds. Requests go through
 * Dexter: userAnswers runs the DexterActivity the request started, either granting beforehand or
 * feeding it a denial. tap presses a button on the newest AlertDialog and drains the looper. In
 * these tests, the fifth GrantPermission argument shows a rationale dialog when "true" and the
 * sixth marks a first-time ask when "true". Those two arguments and the rationale flag on the
 * shadow PackageManager pick between asking, a dialog, an instant permanent denial, and a trip to
 * app settings.
 */
package com.cydebex.permissiongranter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.cydebex.androidunitybridge.UnityAndroidBridge;
import com.karumi.dexter.DexterActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionGranterTest {

    private ActivityController<UnityAndroidBridge> game;
    private UnityAndroidBridge activity;

    @Before
    public void startGame() {
        // UnityPlayer.messages is static, so it is cleared before each test to keep results from
        // leaking between tests.
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(UnityAndroidBridge.class).setup();
        activity = game.get();
    }

    static List<String> sent(String... outcomes) {
        List<String> messages = new ArrayList<String>();
        for (String outcome : outcomes) {
            messages.add("PermissionGranter.permissionRequestCallbackInternal(" + outcome + ")");
        }
        return messages;
    }

    /** The OS's part of a Dexter request: the user grants or denies in the system prompt. */
    private void userAnswers(String permission, boolean grant) {
        // Lets Dexter start its activity before the intent is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dexter = shadowOf(activity.getApplication()).getNextStartedActivity();
        if (grant) {
            // Granting before setup means DexterActivity finds the permission already granted on
            // start. A denial instead is fed straight into its result handler, with an arbitrary
            // request code.
            shadowOf(activity.getApplication()).grantPermissions(permission);
            Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        } else {
            Robolectric.buildActivity(DexterActivity.class, dexter).setup().get()
                    .onRequestPermissionsResult(42, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        }
    }

    private static void tap(int button) {
        // The idle lets work posted by the click handlers run before the next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstAskGoesThroughDexterAndReportsTheAnswer() {
        PermissionGranter.GrantPermission(activity, "android_permission_ACCESS_FINE_LOCATION", "Location", "msg", "false", "true");
        userAnswers(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // The dotted platform name is accepted as well as the underscore form.
        PermissionGranter.GrantPermission(activity, "android.permission.ACCESS_COARSE_LOCATION", "Location", "msg", "false", "true");
        userAnswers(Manifest.permission.ACCESS_COARSE_LOCATION, false);
        // After a first-time ask the settings dialog is not offered.
        PermissionGranter.ShowAppSettingDialog(true);

        assertEquals(sent("PERMISSION_GRANTED", "PERMISSION_DENIED"), UnityPlayer.messages);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void repeatAskWithDialogThenPermanentDenialOffersAppSettings() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        PermissionGranter.GrantPermission(activity, "android_permission_CALL_PHONE", "Phone", "msg", "true", "false");
        // Nothing is reported while the rationale dialog is waiting for the user.
        assertTrue(UnityPlayer.messages.isEmpty());
        tap(DialogInterface.BUTTON_POSITIVE);
        // The user ticks "don't ask again" and denies.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false);
        userAnswers(Manifest.permission.CALL_PHONE, false);
        assertEquals(sent("PERMISSION_PERMENTLY_DENIED"), UnityPlayer.messages);

        // The positive button on the settings dialog starts the app-details screen for a result,
        // pointed at this app's package.
        tap(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.cydebex.cricket", settings.getDataString());
    }

    @Test
    public void repeatAskWithRationaleButNoDialogAsksAtOnce() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        PermissionGranter.GrantPermission(activity, "android_permission_READ_PHONE_STATE", "Phone", "msg", "false", "false");
        // With a rationale but no dialog, each ask goes straight to the system, and the two
        // answers are reported in order.
        userAnswers(Manifest.permission.READ_PHONE_STATE, false);
        PermissionGranter.GrantPermission(activity, "android_permission_READ_PHONE_STATE", "Phone", "msg", "false", "false");
        userAnswers(Manifest.permission.READ_PHONE_STATE, true);

        assertEquals(sent("PERMISSION_DENIED", "PERMISSION_GRANTED"), UnityPlayer.messages);
    }

    @Test
    public void repeatAskWithoutRationaleIsPermanentlyDeniedWithoutPrompt() {
        // CALL is not granted and has no rationale, so this repeat ask ends as permanently denied
        // without starting Dexter.
        PermissionGranter.GrantPermission(activity, "android_permission_CALL_PHONE", "Phone", "msg", "true", "false");

        assertEquals(sent("PERMISSION_PERMENTLY_DENIED"), UnityPlayer.messages);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void grantedOrBrokenCallsAnswerAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        PermissionGranter.GrantPermission(activity, "android_permission_CALL_PHONE", "Phone", "msg", "true", "false");
        assertEquals(sent("PERMISSION_GRANTED"), UnityPlayer.messages);

        UnityPlayer.messages.clear();
        // A null dialog argument ends at once as denied.
        PermissionGranter.GrantPermission(activity, "android_permission_READ_PHONE_STATE", "Phone", "msg", null, "false");
        assertEquals(sent("PERMISSION_DENIED"), UnityPlayer.messages);
    }

    @Test
    public void permissionChecksAndNames() {
        // The checks return 0 when the permission is granted and -1 otherwise, including for
        // CAMERA. The first three checks send nothing to Unity.
        assertEquals(-1, PermissionGranter.IsPermissionGranted(activity, "android_permission_CALL_PHONE"));
        assertEquals(-1, PermissionGranter.IsPermissionGranted(activity, "android_permission_CAMERA"));
        assertFalse(PermissionGranter.isPermissionGranted(activity, Manifest.permission.CALL_PHONE));
        assertTrue(UnityPlayer.messages.isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals(0, PermissionGranter.IsPermissionGranted(activity, "android.permission.CALL_PHONE"));
        assertTrue(PermissionGranter.isPermissionGranted(activity, Manifest.permission.CALL_PHONE));
        // Across the two granted checks, only one GRANTED message is sent.
        assertEquals(sent("PERMISSION_GRANTED"), UnityPlayer.messages);

        assertEquals(Manifest.permission.SYSTEM_ALERT_WINDOW, PermissionGranter.getPermissionStringFromEnumInt("android_permission_SYSTEM_ALERT_WINDOW"));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionGranter.getPermissionStringFromEnumInt("android.permission.READ_EXTERNAL_STORAGE"));
        // A name without the platform prefix maps to "".
        assertEquals("", PermissionGranter.getPermissionStringFromEnumInt("CAMERA"));
    }

    @Test
    public void appSettingsTripReChecksOnEachResume() {
        // A repeat ask that ends permanently denied leaves CALL_PHONE as the current permission.
        PermissionGranter.GrantPermission(activity, "android_permission_CALL_PHONE", "Phone", "msg", "true", "false");
        // Without the dialog the flow ends as denied. With it, Not now also ends as denied.
        PermissionGranter.ShowAppSettingDialog(false);
        PermissionGranter.ShowAppSettingDialog(true);
        tap(DialogInterface.BUTTON_NEGATIVE);
        // Neither the end without a dialog nor Not now turns the permission on.
        assertEquals(sent("PERMISSION_PERMENTLY_DENIED", "PERMISSION_DENIED", "PERMISSION_DENIED"), UnityPlayer.messages);

        UnityPlayer.messages.clear();
        PermissionGranter.ShowAppSettingDialog(true);
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Back without turning it on: the dialog is shown again.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Returning from settings re-checks the permission on resume. Since it is still denied, a
        // fresh dialog is shown.
        game.pause().resume();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        tap(DialogInterface.BUTTON_POSITIVE);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        game.pause().resume();
        // The first resume after the grant reports GRANTED. The second sends nothing more, so the
        // trip ends once the permission is granted.
        game.pause().resume();

        assertEquals(sent("PERMISSION_GRANTED"), UnityPlayer.messages);
    }
}
