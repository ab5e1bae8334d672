/*
 * Bridges Android runtime permissions to a Unity scene. Unity-facing static methods map a
 * permission name, check it, or request it through Dexter with optional custom dialogs, and every
 * outcome goes back as a string via UnitySendMessage to one named GameObject and method.
 * GrantPermission is the entry point: it reports an existing grant at once, otherwise
 * ShowPermissionDialog stores the request in static fields and starts the prompt.
 * ShowAppSettingDialog and OnApplicationResume read that stored state later, so they need a prior
 * ShowPermissionDialog call, and each new request overwrites it.
 */
package com.cydebex.permissiongranter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.unity3d.player.UnityPlayer;

public class PermissionGranter {

    /**
     * Result strings passed to Unity; a third result, the literal "PERMISSION_PERMENTLY_DENIED",
     * is sent inline in two places in ShowPermissionDialog.
     */
    private static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
    private static final String PERMISSION_DENIED = "PERMISSION_DENIED";

    //These messages are sent to Unity.
    private static final String UNITY_CALLBACK_GAMEOBJECT_NAME = "PermissionGranter";
    /**
     * UnitySendMessage calls this method on the GameObject named above, with the result string as
     * its single argument.
     */
    private static final String UNITY_CALLBACK_METHOD_NAME = "permissionRequestCallbackInternal";

    //Set all permissions info
    private static String allPermissionsMessage;

    //Current requested permission info
    private static String currentPermission;

    /**
     * Filled from androidSettingsTitle in GrantPermission and spliced into the app-settings dialog
     * text.
     */
    private static String currentPermissionAppSettingName;

    /**
     * Empty whenever the request came through GrantPermission, which passes "" as the title.
     */
    private static String currentPermissionTitle;

    private static String currentPermissionMessage;

    /**
     * Decides in ShowAppSettingDialog whether the settings dialog flow runs at all for the stored
     * request.
     */
    private static boolean currentPermissionAskingForFirstTime;

    /**
     * Null until the first ShowPermissionDialog call; the settings dialog and the resume recheck
     * both use it.
     */
    private static Activity currentPermissionActivity;

    /**
     * Set by the Settings button and cleared by OnApplicationResume, so the recheck runs once per
     * trip to the settings screen.
     */
    private static boolean isAppSettingsBtnClicked;

    public static void SetAllPermissionsInfo(String message)
    {
        allPermissionsMessage = message;
    }
    
    //THis returns "Granted==0" and "Denied==-1"
    public static int IsPermissionGranted(Activity activity, String permissionEnum) {
        // Returns the raw checkSelfPermission code, 0 when granted and -1 when denied, and also
        // sends PERMISSION_GRANTED to Unity on a grant, but never sends a denial.
        Log.i("NoodlePermissionGranter", "IsPermissionGranted");

        String permission = getPermissionStringFromEnumInt(permissionEnum);
        // An unknown name skips the check and yields -1, the same value as a denial, with no
        // message.
        if (!permission.equals("")) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity,
                    permission);

            Log.i("NoodlePermissionGranter", "Permission Check for determing denied or granted  : " + permissionCheck);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                UnityPlayer.UnitySendMessage(
                        UNITY_CALLBACK_GAMEOBJECT_NAME,
                        UNITY_CALLBACK_METHOD_NAME,
                        PERMISSION_GRANTED);
            }

            return permissionCheck;
        } else {
            return -1;
        }

    }

    /**
     * Only GrantPermission calls this, and only inside its SDK_INT >= M branch.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void ShowPermissionDialog(final Activity currentActivity, final String permission, String appSettingName, String title , String message, boolean isdialogReq, boolean isFirstTimeAsk)
    {
        // Stored before branching because ShowAppSettingDialog and OnApplicationResume read these
        // later, after this call has returned.
        currentPermissionActivity = currentActivity;
        currentPermissionAskingForFirstTime = isFirstTimeAsk;
        currentPermission = permission;
        currentPermissionAppSettingName = appSettingName;
        currentPermissionTitle = title;
        currentPermissionMessage = message;

        if(isFirstTimeAsk){
            Log.i("NoodlePermissionGranter", "FirstTime Default Request");

            // The result arrives asynchronously; exactly one of granted, denied or error sends a
            // message. This path reports any denial as PERMISSION_DENIED, even a permanent one.
            Dexter.withActivity(currentActivity).withPermission(permission).withListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response)
                {
                    UnityPlayer.UnitySendMessage(
                            UNITY_CALLBACK_GAMEOBJECT_NAME,
                            UNITY_CALLBACK_METHOD_NAME,
                            PERMISSION_GRANTED);
                    Log.i("NoodlePermissionGranter", "granted");
                }
                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {

                    UnityPlayer.UnitySendMessage(
                            UNITY_CALLBACK_GAMEOBJECT_NAME,
                            UNITY_CALLBACK_METHOD_NAME,
                            PERMISSION_DENIED);
                    Log.i("NoodlePermissionGranter", "denied");
                }
                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token)
                {
                    // Continuing the token lets the system prompt appear with no custom
                    // explanation first.
                    token.continuePermissionRequest();
                    Log.i("NoodlePermissionGranter", "Rationale shown");
                }
            }).withErrorListener(new PermissionRequestErrorListener()
            {
                @Override
                public void onError(DexterError error)
                {
                    // Reported to Unity as a denial, as GrantPermission reports its own failures.
                    Log.i("NoodlePermissionGranter", "Something went wrong ,Please try again after some time");
                    UnityPlayer.UnitySendMessage(
                            UNITY_CALLBACK_GAMEOBJECT_NAME,
                            UNITY_CALLBACK_METHOD_NAME,
                            PERMISSION_DENIED);
                }
            }).check();
        }
        else{

            // Android returns true here after an earlier plain denial, and false when the user
            // chose not to be asked again or was never asked. This branch treats false as a
            // permanent denial, so a first request needs isFirstTimeAsk set to reach the system
            // prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permission))
            {
                Log.i("NoodlePermissionGranter", "Need to show Message");

                if(isdialogReq)
                {
                    Log.i("NoodlePermissionGranter", "is Dialogue");
                    AlertDialog.Builder builder  = new AlertDialog.Builder(currentActivity);

                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);

                    // Not cancelable and with only an OK button, so closing the explanation always
                    // goes on to the permission request.
                    builder.setTitle(currentPermissionTitle)
                            .setMessage(currentPermissionMessage)
                            .setCancelable(false)
                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i("NoodlePermissionGranter", "AlertPopup ok clicked");

                                    Dexter.withActivity(currentActivity).withPermission(permission).withListener(new PermissionListener() {
                                        @Override
                                        public void onPermissionGranted(PermissionGrantedResponse response)
                                        {
                                            UnityPlayer.UnitySendMessage(
                                                    UNITY_CALLBACK_GAMEOBJECT_NAME,
                                                    UNITY_CALLBACK_METHOD_NAME,
                                                    PERMISSION_GRANTED);
                                            Log.i("NoodlePermissionGranter", "granted");
                                        }
                                        @Override
                                        public void onPermissionDenied(PermissionDeniedResponse response) {
                                            // Only this dialog path separates a permanent denial
                                            // from a plain one.
                                            if (response.isPermanentlyDenied()) {
                                                // navigate user to app settings
                                                Log.i("NoodlePermissionGranter", "Need to show AppSettings Message");
                                                // The settings dialog does not block, so Unity gets
                                                // the permanent-denial message right away, before
                                                // the user picks a button.
                                                showSettingsDialog(currentActivity);
                                                UnityPlayer.UnitySendMessage(
                                                        UNITY_CALLBACK_GAMEOBJECT_NAME,
                                                        UNITY_CALLBACK_METHOD_NAME,
                                                        "PERMISSION_PERMENTLY_DENIED");

                                            }
                                            else {
                                                UnityPlayer.UnitySendMessage(
                                                        UNITY_CALLBACK_GAMEOBJECT_NAME,
                                                        UNITY_CALLBACK_METHOD_NAME,
                                                        PERMISSION_DENIED);
                                            }

                                        }
                                        @Override
                                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                            token.continuePermissionRequest();
                                            Log.i("NoodlePermissionGranter", "Rationale shown");
                                        }
                                    }).withErrorListener(new PermissionRequestErrorListener() {
                                        @Override
                                        public void onError(DexterError error) {
                                            Log.i("NoodlePermissionGranter", "Something went wrong ,Please try again after some time ");
                                            UnityPlayer.UnitySendMessage(
                                                    UNITY_CALLBACK_GAMEOBJECT_NAME,
                                                    UNITY_CALLBACK_METHOD_NAME,
                                                    PERMISSION_DENIED);
                                        }
                                    }).check();
                                }
                            }).show();
                }
                else
                {
                    Log.i("NoodlePermissionGranter", "no Dialogue");
                    // Same request as the first-time path, made without any explanation dialog.
                    Dexter.withActivity(currentActivity).withPermission(permission).withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response)
                        {
                            UnityPlayer.UnitySendMessage(
                                    UNITY_CALLBACK_GAMEOBJECT_NAME,
                                    UNITY_CALLBACK_METHOD_NAME,
                                    PERMISSION_GRANTED);
                            Log.i("NoodlePermissionGranter", "granted");
                        }
                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {

                            UnityPlayer.UnitySendMessage(
                                    UNITY_CALLBACK_GAMEOBJECT_NAME,
                                    UNITY_CALLBACK_METHOD_NAME,
                                    PERMISSION_DENIED);
                            Log.i("NoodlePermissionGranter", "denied");
                        }
                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token)
                        {
                            token.continuePermissionRequest();
                            Log.i("NoodlePermissionGranter", "Rationale shown");
                        }
                    }).withErrorListener(new PermissionRequestErrorListener() {
                        @Override
                        public void onError(DexterError error) {
                            Log.i("NoodlePermissionGranter", "Something went wrong ,Please try again after some time ");
                            UnityPlayer.UnitySendMessage(
                                    UNITY_CALLBACK_GAMEOBJECT_NAME,
                                    UNITY_CALLBACK_METHOD_NAME,
                                    PERMISSION_DENIED);
                        }
                    }).check();
                }
            }
            else
            {
                // Nothing is requested here; Unity hears of a permanent denial straight away.
                Log.i("NoodlePermissionGranter", "Last Else ");
                UnityPlayer.UnitySendMessage(
                        UNITY_CALLBACK_GAMEOBJECT_NAME,
                        UNITY_CALLBACK_METHOD_NAME,
                        "PERMISSION_PERMENTLY_DENIED");
            }
        }
    }

    // function to check permission
    public static boolean isPermissionGranted(Activity  activity,String permission) {
        // Takes the real permission string with no mapping, and sends nothing to Unity.
        if (activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    // navigating user to app settings
    public static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a URI of the form package:<this app's package>, which opens this app's own
        // details page in system settings.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // Request code 101 marks the return from the settings screen in the activity's result
        // callback.
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Offers to open app settings after a permanent denial; neither button sends anything to
     * Unity.
     */
    public static void showSettingsDialog( final Activity  activity) {
        AlertDialog.Builder builder  = new AlertDialog.Builder(activity);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setCancelable(false);
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before leaving, so it is gone when the user returns.
                dialog.cancel();
                openSettings(activity);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        builder.show();
    }

    /**
     * Runs on the request most recently stored by ShowPermissionDialog; with a dialog it needs
     * currentPermissionActivity already set, since the builder uses it.
     */
    public static void ShowAppSettingDialog(boolean isdialogReq)
    {
        Log.i("NoodlePermissionGranter", "ShowAppSettingDialog. isDialogRequried : "+isdialogReq);

        if(currentPermissionAskingForFirstTime)
        {

        }
        else
        {
            // Without a dialog the flow ends by reporting whether the current permission is held;
            // before any ShowPermissionDialog call there is none to check, and it reports granted.
            if(!isdialogReq)
            {
                UnityPlayer.UnitySendMessage(
                        UNITY_CALLBACK_GAMEOBJECT_NAME,
                        UNITY_CALLBACK_METHOD_NAME,
                        currentPermissionActivity == null || isPermissionGranted(currentPermissionActivity, currentPermission) ? PERMISSION_GRANTED : PERMISSION_DENIED);
            }
            else
            {
                AlertDialog.Builder builder  = new AlertDialog.Builder(currentPermissionActivity);

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);

                builder.setTitle(currentPermissionTitle)
                        .setMessage(currentPermissionMessage+"\n Tap Settings > Permissions, and turn "+currentPermissionAppSettingName+" on.")
                        .setCancelable(false)

                        .setNegativeButton("Not now", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Log.i("NoodlePermissionGranter", "AppSettingsPopup NotNow clicked");
                                // Declining leaves the permission off.
                                UnityPlayer.UnitySendMessage(
                                        UNITY_CALLBACK_GAMEOBJECT_NAME,
                                        UNITY_CALLBACK_METHOD_NAME,
                                        PERMISSION_DENIED);
                            }
                        })
                        .setPositiveButton("Settings",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Log.i("NoodlePermissionGranter", "AppSettingsPopup Settings clicked");
                                // Set before leaving so that OnApplicationResume knows to recheck
                                // when the app comes back.
                                isAppSettingsBtnClicked = true;
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", currentPermissionActivity.getPackageName(), null);
                                intent.setData(uri);
                                // Started without a result callback, so the return is seen only
                                // when OnApplicationResume is called on resume.
                                currentPermissionActivity.startActivity(intent);
                            }
                        }).show();
            }
        }

    }

    /**
     * Must be called whenever the app resumes; without the call, a return from the settings screen
     * is never checked.
     */
    public static void OnApplicationResume()
    {
        if(isAppSettingsBtnClicked)
        {
            Log.i("NoodlePermissionGranter", "OnApplicationResume");
            // The stored permission is already mapped, and its dotted name maps to itself. If
            // granted, this returns 0 and itself sends PERMISSION_GRANTED; if still denied, it
            // returns -1 and the settings dialog comes back, repeating until a grant or "Not now".
            int resultInt = IsPermissionGranted(currentPermissionActivity,currentPermission);
            if(resultInt != 0)
            {
                ShowAppSettingDialog(true);
            }
            // The dialog above does not block, so the flag is cleared before any new Settings
            // click can set it again.
            isAppSettingsBtnClicked = false;
        }
    }
    
    /**
     * Unity passes everything as strings; activity must be non-null, since checking the permission
     * needs it.
     */
    public static void GrantPermission(final Activity activity, String permissionEnum, String androidSettingsTitle, String androidSettingsMessage, String isDialogRequired, String isFirstTime)
    {
        Log.i("NoodlePermissionGranter", "grantPermission " + permissionEnum);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //If build version is less than android 6, we will assume permission is granted.
            Log.i("NoodlePermissionGranter", "Build.VERSION.SDK_INT < 23 ("+Build.VERSION.SDK_INT+")");
            UnityPlayer.UnitySendMessage(
                    UNITY_CALLBACK_GAMEOBJECT_NAME,
                    UNITY_CALLBACK_METHOD_NAME,
                    PERMISSION_GRANTED);
        } else {
            try {
                String permission = getPermissionStringFromEnumInt(permissionEnum);
                // Checks the mapped name without a message, so Unity hears of a grant once, below.
                // An unknown name maps to "", which is not held, and falls to the else branch.
                if (isPermissionGranted(activity, permission)) {
                    Log.i("NoodlePermissionGranter", "already granted");
                    UnityPlayer.UnitySendMessage(
                            UNITY_CALLBACK_GAMEOBJECT_NAME,
                            UNITY_CALLBACK_METHOD_NAME,
                            PERMISSION_GRANTED);
                } else {
                    // Arguments go in by position: androidSettingsTitle becomes the app setting
                    // name, the dialog title is passed empty, and each flag is on only for the
                    // exact lowercase string "true". A null isDialogRequired or isFirstTime
                    // throws here and ends in PERMISSION_DENIED below.
                    ShowPermissionDialog(activity,permission,androidSettingsTitle, "" , androidSettingsMessage , isDialogRequired.equals("true") , isFirstTime.equals("true"));
                }
            } catch (Exception e) {
                // Any exception in the mapping, check or dialog setup ends the request as a
                // denial, so Unity always gets an answer.
                Log.w("[PermissionGranterMain]", String.format("Unable to request permission: %s", e.getMessage()));

                UnityPlayer.UnitySendMessage(
                        UNITY_CALLBACK_GAMEOBJECT_NAME,
                        UNITY_CALLBACK_METHOD_NAME,
                        PERMISSION_DENIED);
            }
        }
    }

    public static String getPermissionStringFromEnumInt(String permissionIntEnum) {
        // Each of the nine permissions is accepted in its dotted Android form and an underscore
        // form; the dotted form equals the Manifest constant, so a mapped name maps to itself. A
        // null argument throws NullPointerException from the switch.
        switch (permissionIntEnum) {
            case "android.permission.WRITE_EXTERNAL_STORAGE":
            case "android_permission_WRITE_EXTERNAL_STORAGE":
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android_permission_ACCESS_FINE_LOCATION":
                return Manifest.permission.ACCESS_FINE_LOCATION;
            case "android.permission.ACCESS_COARSE_LOCATION":
            case "android_permission_ACCESS_COARSE_LOCATION":
                return Manifest.permission.ACCESS_COARSE_LOCATION;
            case "android.permission.CALL_PHONE":
            case "android_permission_CALL_PHONE":
                return Manifest.permission.CALL_PHONE;
            case "android.permission.READ_PHONE_STATE":
            case "android_permission_READ_PHONE_STATE":
                return Manifest.permission.READ_PHONE_STATE;
            case "android.permission.ACCESS_NETWORK_STATE":
            case "android_permission_ACCESS_NETWORK_STATE":
                return Manifest.permission.ACCESS_NETWORK_STATE;
            case "android.permission.ACCESS_WIFI_STATE":
            case "android_permission_ACCESS_WIFI_STATE":
                return Manifest.permission.ACCESS_WIFI_STATE;
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android_permission_READ_EXTERNAL_STORAGE":
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            case "android.permission.SYSTEM_ALERT_WINDOW":
            case "android_permission_SYSTEM_ALERT_WINDOW":
                return Manifest.permission.SYSTEM_ALERT_WINDOW;
            // Callers treat "" as unknown: IsPermissionGranted returns -1 for it, and
            // GrantPermission finds it not held.
            default:
                Log.e("NoodlePermissionGranter", "Error. Unknown permissionEnum " + permissionIntEnum);
                return "";
        }
    }

    public void Add() {}
}
