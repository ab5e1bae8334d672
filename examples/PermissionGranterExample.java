/*
 * Plays the Unity side of the PermissionGranter plug-in under Robolectric in three scenes. In the
 * first, the user grants a permission on first ask. In the second, the user taps OK on a rationale
 * dialog, then denies. In the third, the user opens app settings from a dialog, turns the
 * permission on and returns to the game. Each scene changes permissions on the shadow application,
 * clicks dialog buttons and launches the recorded DexterActivity intent by hand. print() then
 * echoes UnityPlayer.messages and clears them, so each scene's output holds only its own
 * UnitySendMessage calls.
 */
import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cydebex.androidunitybridge.UnityAndroidBridge;
import com.cydebex.permissiongranter.PermissionGranter;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Unity's part for the permission plug-in; Robolectric plays the OS and the user. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGranterExample {

    @Test
    public void run() {
        ActivityController<UnityAndroidBridge> game = Robolectric.buildActivity(UnityAndroidBridge.class).setup();
        UnityAndroidBridge activity = game.get();

        System.out.println("First ask of ACCESS_FINE_LOCATION; the user grants it");
        PermissionGranter.GrantPermission(activity, "android_permission_ACCESS_FINE_LOCATION", "Location", "The game needs your location", "false", "true");
        // The grant happens before DexterActivity is set up, so that activity starts with
        // ACCESS_FINE_LOCATION already held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric records startActivity without launching anything. Building the activity from
        // the next recorded intent and calling setup() launches it.
        Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class,
                shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
        print();

        System.out.println("Repeat ask of CALL_PHONE with the rationale dialog; the user taps OK, then denies");
        // Makes shouldShowRequestPermissionRationale true for CALL_PHONE, which is the case that
        // brings up the dialog clicked below.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        PermissionGranter.GrantPermission(activity, "android.permission.CALL_PHONE", "Phone", "The game needs to call", "true", "false");
        // Clicking the positive button of the latest dialog and then idling the looper runs the
        // click's queued work before the next started activity is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<com.karumi.dexter.DexterActivity> dexter = Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class,
                shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
        // No system permission dialog appears under Robolectric, so the denial is handed straight
        // to DexterActivity's onRequestPermissionsResult.
        dexter.get().onRequestPermissionsResult(42, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        print();

        System.out.println("ShowAppSettingDialog(true); the user taps Settings, turns CALL_PHONE on and comes back");
        PermissionGranter.ShowAppSettingDialog(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Printing the intent's action and data shows which settings screen the dialog asked for.
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        System.out.println("Started: " + settings.getAction() + " " + settings.getData());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Pausing then resuming the game activity acts as the user's return from settings, so
        // resume-time code runs with CALL_PHONE now granted.
        game.pause().resume();
        print();
    }

    private static void print() {
        for (String message : UnityPlayer.messages) {
            System.out.println("  UnitySendMessage " + message);
        }
        // Clearing after each print keeps earlier scenes' messages out of the next print.
        UnityPlayer.messages.clear();
    }
}
