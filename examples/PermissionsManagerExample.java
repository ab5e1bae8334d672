/*
 * Requests ACCESS_FINE_LOCATION and CALL_PHONE through the PermissionsManager singleton twice:
 * first from an activity, then from a support Fragment added to it. Each request gets its own
 * PrintingAction, which prints every callback it receives. Beforehand, location is granted on the
 * shadow application and CALL_PHONE is set to show a rationale. After each request,
 * PermissionsManagerTest.systemAnswers replies for the system with PERMISSION_DENIED. The test
 * runs under ManifestPermissionRunner.
 */
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brivovia.payment.sdk.permission.ManifestPermissionRunner;
import com.brivovia.payment.sdk.permission.PermissionsManager;
import com.brivovia.payment.sdk.permission.PermissionsManagerTest;
import com.brivovia.payment.sdk.permission.PermissionsResultAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** An app's part for the permission library: an activity, then a support Fragment, asks for two permissions. */
@RunWith(ManifestPermissionRunner.class)
public class PermissionsManagerExample {

    /**
     * Prints each per-permission outcome as it arrives. onComplete prints every key of the results
     * Bundle.
     */
    static class PrintingAction extends PermissionsResultAction {
        @Override public void onGranted(String permission) { System.out.println("  onGranted " + permission); }
        @Override public void onDenied(String permission) { System.out.println("  onDenied " + permission); }
        @Override public void onForbidden(String permission) { System.out.println("  onForbidden " + permission); }
        @Override public void onComplete(Bundle results) {
            // Bundle.getString returns null for a key whose value is not a String, so such entries
            // print as "null".
            for (String key : results.keySet()) {
                System.out.println("  onComplete " + key + " = " + results.getString(key));
            }
        }
    }

    /**
     * The same array serves both requests, so activity and fragment ask for the same two
     * permissions in the same order.
     */
    private static final String[] ASKED = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE};

    @Test
    public void run() {
        PermissionsManagerTest.Host activity = Robolectric.buildActivity(PermissionsManagerTest.Host.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only CALL_PHONE gets a rationale, so the two permissions take different paths: one is
        // already granted, the other will be denied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);

        System.out.println("Activity asks for ACCESS_FINE_LOCATION (granted) and CALL_PHONE (the user denies)");
        PrintingAction action = new PrintingAction();
        PermissionsManager.getInstance().requestPermissions(activity, ASKED, action);
        PermissionsManagerTest.systemAnswers(activity, PackageManager.PERMISSION_DENIED);

        System.out.println("A support Fragment asks for the same two");
        PermissionsManagerTest.HostFragment fragment = new PermissionsManagerTest.HostFragment();
        // commitNow attaches the fragment synchronously, so it is already added when
        // requestPermissions is handed it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "app").commitNow();
        PrintingAction fragmentAction = new PrintingAction();
        PermissionsManager.getInstance().requestPermissions(fragment, ASKED, fragmentAction);
        PermissionsManagerTest.systemAnswers(activity, PackageManager.PERMISSION_DENIED);
    }
}
