import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brivovia.payment.sdk.permission.PermissionsManager;
import com.brivovia.payment.sdk.permission.PermissionsResultAction;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.brivovia.payment.sdk.permission.ManifestPermissionRunner;

import static org.robolectric.Shadows.shadowOf;

/** An app's part for the permission library: an activity, then a support Fragment, asks for two permissions. */
@RunWith(ManifestPermissionRunner.class)
public class PermissionsManagerExample {

    public static class AppActivity extends FragmentActivity {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == 1) {
                PermissionsManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
            }
        }
    }

    public static class AppFragment extends Fragment {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionsManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
        }
    }

    static class PrintingAction extends PermissionsResultAction {
        @Override public void onGranted(String permission) { System.out.println("  onGranted " + permission); }
        @Override public void onDenied(String permission) { System.out.println("  onDenied " + permission); }
        @Override public void onForbidden(String permission) { System.out.println("  onForbidden " + permission); }
        @Override public void onComplete(Bundle results) {
            for (String key : results.keySet()) {
                System.out.println("  onComplete " + key + " = " + results.getString(key));
            }
        }
    }

    private static final String[] ASKED = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE};

    @Test
    public void run() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);

        System.out.println("Activity asks for ACCESS_FINE_LOCATION (granted) and CALL_PHONE (the user denies)");
        PrintingAction action = new PrintingAction();
        PermissionsManager.getInstance().requestPermissions(activity, ASKED, action);
        answer(activity);

        System.out.println("A support Fragment asks for the same two");
        AppFragment fragment = new AppFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "app").commitNow();
        PrintingAction fragmentAction = new PrintingAction();
        PermissionsManager.getInstance().requestPermissions(fragment, ASKED, fragmentAction);
        answer(activity);
    }

    /** The OS's part: the user denies what was asked, and the answer goes back to the activity. */
    private static void answer(AppActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
