/*
 * Exercises PermissionsManager under Robolectric with a FragmentActivity host. Before each test,
 * the host has FINE granted and CALL flagged as needing a rationale, while PHONE is neither
 * granted nor flagged. Each test issues requestPermissions or checkPermissions, plays the system
 * prompt through systemAnswers, and reads the outcome from a Recorder. The Recorder keeps both the
 * order of the callbacks and the result Bundle, whose codes are "0" granted, "-1" denied, "-2"
 * forbidden and "-3" for a name the manager does not know. PermissionsManager is reached through
 * getInstance, so one manager serves every request made within a test.
 */
package com.brivovia.payment.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ManifestPermissionRunner.class)
public class PermissionsManagerTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String CALL = Manifest.permission.CALL_PHONE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    /**
     * Forwards only request code 1, which is the code the manager is shown to use at the first
     * assertion of the first test. Results for any other code reach the activity but not the
     * manager.
     */
    public static class Host extends FragmentActivity {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == 1) {
                PermissionsManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
            }
        }
    }

    /**
     * Forwards every result whatever its code, so a request made for the fragment reaches the
     * manager through here.
     */
    public static class HostFragment extends Fragment {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionsManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
        }
    }

    /**
     * Records callbacks as strings so one list comparison checks both order and arguments. results
     * stays null until onComplete runs.
     */
    static class Recorder extends PermissionsResultAction {
        final List<String> calls = new ArrayList<String>();
        Bundle results;
        @Override public void onGranted(String permission) { calls.add("granted " + permission); }
        @Override public void onDenied(String permission) { calls.add("denied " + permission); }
        @Override public void onForbidden(String permission) { calls.add("forbidden " + permission); }
        @Override public void onComplete(Bundle results) { calls.add("complete"); this.results = results; }
    }

    private Host host;

    @Before
    public void startHost() {
        // setup drives the activity to resumed, so permission requests can start the system's
        // permission activity. The grant and the rationale flag are set after it, before any
        // request.
        host = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(FINE);
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(CALL, true);
    }

    /** The OS's part: the system prompt answers with the given result for what was asked. */
    public static void systemAnswers(Activity host, int result) {
        // Takes the names that were actually sent to the system. For example, only CALL is sent
        // when FINE is already granted, so the answer covers just CALL.
        String[] asked = shadowOf(host).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, result);
        // Hands the started permission activity's intent back to the host with the names and
        // results extras, which ends in onRequestPermissionsResult. Every asked name gets the same
        // result.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Drains the main looper so callbacks the manager posted have run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activityRequestAsksOnlyWhatNeedsAskingAndCompletesWithEveryCode() {
        Recorder action = new Recorder();
        PermissionsManager.getInstance().requestPermissions(host, new String[]{FINE, CALL}, action);
        // Only CALL goes to the system, because FINE is already granted; the request uses code 1.
        assertEquals(1, shadowOf(host).getLastRequestedPermission().requestCode);
        assertEquals(1, shadowOf(host).getLastRequestedPermission().requestedPermissions.length);
        systemAnswers(host, PackageManager.PERMISSION_DENIED);

        assertEquals("0", action.results.getString(FINE));
        assertEquals("-1", action.results.getString(CALL));
        // With a system prompt, "complete" is recorded before the per-permission callbacks. In the
        // no-prompt case below, it is recorded after them.
        assertEquals(List.of("complete", "granted " + FINE, "denied " + CALL), action.calls);
    }

    @Test
    public void nothingToAskCompletesWithGrantedForbiddenAndUnknownCodes() {
        // A first ask goes to the system although there is no rationale to show; the user denies.
        Recorder first = new Recorder();
        PermissionsManager.getInstance().requestPermissions(host, new String[]{PHONE}, first);
        systemAnswers(host, PackageManager.PERMISSION_DENIED);
        assertEquals("-1", first.results.getString(PHONE));

        Recorder action = new Recorder();
        // Nothing here needs asking. FINE is granted, PHONE was denied earlier without a rationale
        // so it counts as forbidden, and the unknown name gets onDenied with code "-3". Results
        // are posted, hence the idle on the next line.
        PermissionsManager.getInstance().requestPermissions(host, new String[]{FINE, PHONE, "not.a.permission"}, action);
        shadowOf(Looper.getMainLooper()).idle();

        // No permission activity was started, so the second request never reached the system.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("0", action.results.getString(FINE));
        assertEquals("-2", action.results.getString(PHONE));
        assertEquals("-3", action.results.getString("not.a.permission"));
        assertEquals(List.of("granted " + FINE, "forbidden " + PHONE, "denied not.a.permission", "complete"), action.calls);
    }

    @Test
    public void fragmentRequestIsAnsweredThroughTheFragment() {
        HostFragment fragment = new HostFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        Recorder action = new Recorder();
        // The request is sent through the fragment, but the prompt is still answered on the host
        // activity. The result reaches the manager through HostFragment, whose forward ignores the
        // request code.
        PermissionsManager.getInstance().requestPermissions(fragment, new String[]{FINE, CALL}, action);
        systemAnswers(host, PackageManager.PERMISSION_GRANTED);

        assertEquals("0", action.results.getString(CALL));
        assertTrue(action.calls.contains("granted " + CALL));
    }

    @Test
    public void checkPermissionsAsksForEveryManifestPermission() {
        Recorder action = new Recorder();
        // checkPermissions asks for the manifest's permissions that are not yet granted, which is
        // why FINE is absent from the asked list.
        PermissionsManager.getInstance().checkPermissions(host, action);
        List<String> asked = List.of(shadowOf(host).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(List.of(CALL, Manifest.permission.INTERNET)));
        assertFalse(asked.contains(FINE));
        systemAnswers(host, PackageManager.PERMISSION_GRANTED);

        assertEquals("0", action.results.getString(CALL));
        assertEquals("0", action.results.getString(FINE));
        assertEquals("0", action.results.getString(Manifest.permission.INTERNET));
        // A manifest entry the manager does not recognise as a permission ends up as "-3".
        assertEquals("-3", action.results.getString("com.DefaultCompany.firebaseResolver.permission.C2D_MESSAGE"));
    }

    @Test
    public void resultsAreBoundByTheShorterArrayAndEachActionCompletesOnce() {
        Recorder action = new Recorder();
        PermissionsManager.getInstance().requestPermissions(host, new String[]{CALL}, action);
        // Results are paired up only to the length of the shorter array, so FINE, which has no
        // result code, gets nothing. The second call comes after the action has completed and
        // changes nothing: CALL stays denied, and "complete" appears once.
        PermissionsManager.getInstance().onRequestPermissionsResult(new String[]{CALL, FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        PermissionsManager.getInstance().onRequestPermissionsResult(new String[]{CALL}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("complete", "denied " + CALL), action.calls);
        assertNull(action.getResult(FINE));
    }

    @Test
    public void permissionQueries() {
        PermissionsManager manager = PermissionsManager.getInstance();
        assertTrue(manager.hasPermission(host, FINE));
        assertFalse(manager.hasPermission(host, CALL));
        // hasPermission counts an unknown name as granted and a null context as not granted.
        // hasPermissions follows the same rule for each name.
        assertTrue(manager.hasPermission(host, "not.a.permission"));
        assertFalse(manager.hasPermission(null, FINE));
        assertTrue(manager.hasPermissions(host, new String[]{FINE, "not.a.permission"}));
        assertFalse(manager.hasPermissions(host, new String[]{FINE, CALL}));
        assertFalse(manager.hasPermissions(null, new String[]{FINE}));
        // The static hasAllPermissions differs: an unknown name makes it false, and an empty list
        // gives true.
        assertTrue(PermissionsManager.hasAllPermissions(host, FINE));
        assertFalse(PermissionsManager.hasAllPermissions(host, FINE, "not.a.permission"));
        assertTrue(PermissionsManager.hasAllPermissions(host));
    }
}
