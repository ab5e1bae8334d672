/*
 * Unity activity that keeps a static reference to itself, tells PermissionGranter each time it
 * resumes, and passes it the outcome of permission requests. Only request code 0 is handled: one
 * granted result calls ShowAppSettingDialog with false, while any other outcome calls it with
 * whether further prompts have been blocked.
 */
package com.cydebex.androidunitybridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.cydebex.permissiongranter.PermissionGranter;

public class UnityAndroidBridge extends MessagingUnityPlayerActivity
{
    /**
     * Null until onCreate runs, then the activity itself; it is static so other code can reach the
     * activity.
     */
    public static Context context = null;

    @Override
    protected void onResume() {
        super.onResume();

        PermissionGranter.OnApplicationResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.i("NoodlePermissionGranter", "onRequestPermissionsResult");
        // Results for any code other than 0 are dropped without calling PermissionGranter.
        switch (requestCode) {
            case 0:
                // Only a single granted result counts as granted; for example, a request for two
                // permissions that are both granted still takes the denial branch.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("NoodlePermissionGranter", "onRequestPermissionsResult - granted");
                    PermissionGranter.ShowAppSettingDialog(false);
                }
                else {
                    Log.i("NoodlePermissionGranter", "onRequestPermissionsResult - denined");
                    Log.i("NoodlePermissionGranter", "onRequestPermissionsResult - denined total permission count : " + permissions.length);
                    Log.i("NoodlePermissionGranter", "onRequestPermissionsResult - denined for : " + (permissions.length > 0 ? permissions[0] : ""));
                    // shouldShowRequestPermissionRationale returns false after a denial once the
                    // user has chosen not to be asked again, so true here sends the user toward
                    // app settings. A cancelled request comes back with empty arrays and is a
                    // plain denial.
                    boolean isDontShowAgainClicked = permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0]);
                    Log.i("NoodlePermissionGranter", "onRequestPermissionsResult - denined, isDontShowAgainClicked : " + isDontShowAgainClicked);

                    PermissionGranter.ShowAppSettingDialog(isDontShowAgainClicked);
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate, so context stays null until the activity has been created.
        context = this;
    }
}
