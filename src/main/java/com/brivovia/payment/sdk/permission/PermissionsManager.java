/*
 * Keeps one shared manager that decides, for each requested permission name, whether to ask the
 * system or answer at once, and records each outcome on the caller's action. On API 23 or later,
 * requestPermissions stores the names and the action, then asks only for names that are
 * Manifest.permission constants, not yet granted, not already pending and not refused before
 * without a rationale; below API 23 it only records the current state. The host must pass the
 * system's answer to onRequestPermissionsResult, which records the results, marks refusals, calls
 * onComplete with a per-name Bundle and then drops every action.
 */
package com.brivovia.payment.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Tracks runtime permission requests and passes each permission's outcome to registered
 * PermissionsResultAction callbacks. Codes recorded here are 0 granted, -1 denied, -2 denied before
 * and with no rationale to show, so not asked again, and -3 not a Manifest.permission name.
 */
public class PermissionsManager {
    private static final    String logTag                       = PermissionsManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and shared by every caller after that, so the sets
     * below carry over from one request to the next.
     */
    private static          PermissionsManager  instance        = null;
    /**
     * API level of Android 6.0, the first level that grants permissions at runtime.
     */
    public static final int ANDROID_M_API                       = 23;

    /**
     * Holds names sent to the system that have no answer yet. collectPermissionsToRequest skips
     * these so a name is not asked twice while a dialog is open.
     */
    private final Set<String>                               pendingPermissions    = new HashSet<String>(1);
    /**
     * Holds the values of every public Manifest.permission field, filled once in the constructor.
     * A name outside this set gets code -3 and is never sent to the system.
     */
    private final Set<String>                               manifestPermissions   = new HashSet<String>(1);
    /**
     * Holds the distinct names of the latest Activity request. buildResultBundle writes one Bundle
     * entry for each name here.
     */
    private final Set<String>                               requestedPermissions  = new HashSet<String>(1);
    /**
     * Names the system has answered as not granted; one of them with no rationale to show is not
     * asked again and is recorded as -2.
     */
    private final Set<String>                               deniedPermissions     = new HashSet<String>(1);
    /**
     * Callbacks are held weakly so the manager does not keep a finished screen alive. Entries
     * whose action was collected are pruned by removeAction and by onRequestPermissionsResult.
     */
    private final List<WeakReference<PermissionsResultAction>> resultActions      = new ArrayList<WeakReference<PermissionsResultAction>>(1);

    public static PermissionsManager getInstance() {
        if(null == instance) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    private PermissionsManager() {
        loadManifestPermissions();
    }

    /**
     * Removes every entry that points at the given action and every entry whose action was
     * collected. A cleared reference also returns null, so passing null only prunes collected
     * entries.
     */
    private synchronized void removeAction(@Nullable PermissionsResultAction action) {
        Iterator<WeakReference<PermissionsResultAction>> iterator = resultActions.iterator();
        while(iterator.hasNext()) {
            WeakReference<PermissionsResultAction> weakRef = iterator.next();
            if(weakRef.get() == action || weakRef.get() == null) {
                iterator.remove();
            }
        }
    }

    /**
     * Registers the action weakly and ignores a null action; the permissions argument is not read.
     * Adding the same action twice makes two entries, so each result would be recorded on it
     * twice.
     */
    private synchronized void addAction(@NonNull String[] requestedPermissions, @Nullable PermissionsResultAction action) {
        if(null != action) {
            resultActions.add(new WeakReference<PermissionsResultAction>(action));
        }
    }

    /**
     * Reads the uses-permission names that the app's own package declares. If the package lookup
     * fails or the package declares none, it logs and returns an empty array rather than null.
     */
    @NonNull
    private synchronized String[] getManifestPermissions(@NonNull final Activity activity) {
        PackageManager packageManager = null;
        String[] permissions = null;
        List<String> permissionsList = new ArrayList<String>(1);
        try {
            Log.d(logTag, activity.getPackageName());
            packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            permissions = packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "A problem occurred when retrieving permissions", e);
        }
        if(null != permissions) {
            for (String permissionName : permissions) {
                Log.d(logTag, "Manifest contained permission: " + permissionName);
                permissionsList.add(permissionName);
            }
        }
        return permissionsList.toArray(new String[permissionsList.size()]);
    }

    /**
     * Maps each name in requestedPermissions to the action's recorded code as a string. A name
     * with no record, such as one skipped because it was already pending, is reported as "-1".
     */
    private Bundle buildResultBundle(PermissionsResultAction resultAction) {
        Bundle result = new Bundle();
        for(String requestedPermission : requestedPermissions) {
            String recordResult = resultAction.getResult(requestedPermission);
            if(recordResult == null) {
                result.putString(requestedPermission, Integer.toString(-1));
            }else {
                result.putString(requestedPermission, recordResult);
            }
        }
        return result;
    }

    //Load all known permissions from the Manifest class.
    private synchronized void loadManifestPermissions() {
        // getFields returns only public fields, and these are static String constants, so the
        // argument passed to get is ignored.
        Field[] fields = Manifest.permission.class.getFields();
        for (Field field : fields) {
            String name = null;
            try {
                name = (String) field.get("");
            } catch (IllegalAccessException e) {
                Log.e(logTag, "Could not access permission field", e);
            }
            manifestPermissions.add(name);
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so each name is only classified from
     * its current state and nothing is asked. Nothing is recorded when action is null.
     */
    private void checkPermissionsLegacy(@NonNull Activity activity, @NonNull final String[] permissions, @Nullable PermissionsResultAction action) {
        for (String permission : permissions) {
            if(action != null) {
                if (!manifestPermissions.contains(permission)) {
                    action.recordResult(permission, -3);
                } else if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    action.recordResult(permission, -1);
                } else {
                    action.recordResult(permission, PackageManager.PERMISSION_GRANTED);
                }
            }

        }
    }

    /**
     * Returns true without checking when the device is below API 23 or the app targets a lower
     * level. Otherwise it stops at the first name that is not granted, and an empty list yields
     * true.
     */
    public static boolean hasAllPermissions(final Context activity, final String... permissions) {
        if (Build.VERSION.SDK_INT >= ANDROID_M_API && activity.getApplicationInfo().targetSdkVersion >= ANDROID_M_API) {
            boolean granted = true;
            for (final String s : permissions) {
                granted = (ContextCompat.checkSelfPermission(activity, s) == PackageManager.PERMISSION_GRANTED);
                if (!granted)
                    break; //all permission must be granted
            }
            return granted;
        }
        return true; //prior to api 23 or targeting below it
    }

    /**
     * Each name ends in one of five ways. Not a Manifest constant gives -3. Granted gives 0. Not
     * granted but pending is skipped with no record. Not granted with a rationale due, or never
     * refused, goes into the returned list. Anything else gets -2. Example: a name refused with no
     * rationale left is in deniedPermissions, so it gets -2 and no dialog is shown for it.
     */
    @NonNull
    private List<String> collectPermissionsToRequest(@NonNull Activity activity, @NonNull final String[] permissions, @Nullable PermissionsResultAction action) {
        List<String> permList = new ArrayList<String>(permissions.length);
        for (String permission : permissions) {
            if(!manifestPermissions.contains(permission)) {
                if(action != null) {
                    action.recordResult(permission, -3);
                }
                continue;
            }else if(ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                if(!pendingPermissions.contains(permission)) {
                    if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) || !deniedPermissions.contains(permission)) {
                        permList.add(permission);
                    }else if(action != null) {
                        action.recordResult(permission, -2);
                    }
                }
            }else if(action != null) {
                action.recordResult(permission, PackageManager.PERMISSION_GRANTED);
            }
        }
        return permList;
    }

    /**
     * Requests every permission the app declares. A null activity does nothing, and no callback
     * fires.
     */
    public synchronized void checkPermissions(@Nullable Activity activity, @Nullable PermissionsResultAction action) {
        if(activity != null) {
            String[] permissions = getManifestPermissions(activity);
            requestPermissions(activity, permissions, action);
        }
    }

    public synchronized void requestPermissions(@Nullable Activity activity, @NonNull final String[] permissions, @Nullable final PermissionsResultAction action) {
        if(activity == null) {
            return;
        }

        // Clearing both sets forgets names pending from an earlier request that was never
        // answered, so those names can be asked again.
        requestedPermissions.clear();
        pendingPermissions.clear();
        for(String perm : permissions) {
            if(!requestedPermissions.contains(perm)) {
                requestedPermissions.add(perm);
            }
        }
        addAction(permissions, action);

        if(Build.VERSION.SDK_INT < ANDROID_M_API) {
            checkPermissionsLegacy(activity, permissions, action);
        }else {
            List<String> permList = collectPermissionsToRequest(activity, permissions, action);
            if(permList.isEmpty()) {
                //if there is no permission to request, there is no reason to keep the action int the list
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(action != null) {
                            Bundle results = buildResultBundle(action);
                            action.onComplete(results);
                        }
                    }
                });
                removeAction(action);
            }else {
                String[] permissionsToRequest = permList.toArray(new String[permList.size()]);
                pendingPermissions.addAll(permList);
                // The request code is always 1. The host's onRequestPermissionsResult must forward
                // the answer here; otherwise the pending names stay blocked and this action is
                // never completed.
                ActivityCompat.requestPermissions(activity, permissionsToRequest, 1);
            }
        }
    }


    /**
     * Works like the Activity version but clears neither requestedPermissions nor
     * pendingPermissions. When nothing needs asking, it drops the action without calling
     * onComplete.
     */
    public synchronized void requestPermissions(@NonNull Fragment fragment, @NonNull final String[] permissions, @Nullable PermissionsResultAction action) {
        FragmentActivity activity = fragment.getActivity();
        if(activity == null) {
            return;
        }

        addAction(permissions, action);

        if(Build.VERSION.SDK_INT < ANDROID_M_API) {
            checkPermissionsLegacy(activity, permissions, action);
        }else {
            List<String> permList = collectPermissionsToRequest(activity, permissions, action);
            if(permList.isEmpty()) {
                //if there is no permission to request, there is no reason to keep the action int the list
                removeAction(action);
            }else {
                String[] permissionsToRequest = permList.toArray(new String[permList.size()]);
                pendingPermissions.addAll(permList);
                // The answer arrives in the Fragment's own onRequestPermissionsResult, which must
                // forward it to this manager.
                fragment.requestPermissions(permissionsToRequest, 1);
            }
        }
    }

    public synchronized void onRequestPermissionsResult(@NonNull final String[] permissions, @NonNull int results[]) {
        int permSize    = permissions.length;
        int resultSize  = results.length;
        // Only the first min(permissions.length, results.length) pairs are used. If results is
        // shorter, the extra names get no record.
        int loopEnd     = permSize < resultSize ? permSize : resultSize;

        Iterator<WeakReference<PermissionsResultAction>> iterator = resultActions.iterator();
        while(iterator.hasNext()) {
            PermissionsResultAction action = iterator.next().get();
            for(int index = 0; index < loopEnd; index++) {
                // A collected action is removed at the first pair. With zero pairs the loop body
                // never runs, and the entry stays until the clear at the end.
                if(action == null) {
                    iterator.remove();
                    break;
                }else {
                    String permission = permissions[index];
                    action.recordResult(permission, results[index]);
                }
            }
        }
        for(int index = 0; index < loopEnd; index++) {
            pendingPermissions.remove(permissions[index]);
            // Any code other than granted puts the name in deniedPermissions. Later,
            // collectPermissionsToRequest can then record -2 for it when no rationale is due.
            if(results[index] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[index]);
            }
        }

        // Each live action gets onComplete on the calling thread, with a bundle built from
        // requestedPermissions.
        for(WeakReference<PermissionsResultAction> weakRef : resultActions) {
            PermissionsResultAction action = weakRef.get();
            if(action != null) {
                Bundle resultBundle = buildResultBundle(action);
                action.onComplete(resultBundle);
            }
        }

        // After one answer, every registered action is dropped, whichever request it came with.
        resultActions.clear();
    }

    /**
     * Checks and returns whether the permission can be accessed
     */
    public synchronized boolean hasPermission(@Nullable final Context context, @NonNull final String permission) {
        if(context == null) {
            return false;
        }
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        //Check if the API version is less than or prior to API 23 (Android 6.0,
        //because those are automatically granted
        if(Build.VERSION.SDK_INT < ANDROID_M_API || targetSdkVersion < ANDROID_M_API) {
            return true;
        }
        // A name that is not a Manifest.permission constant counts as held.
        return (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) || !manifestPermissions.contains(permission);
    }

    /**
     * Checks and returns whether the permissions can be accessed
     */
    public synchronized boolean hasPermissions(@Nullable final Context context, @NonNull final String[] permissions) {
        boolean hasPermissions = true;
        if(context == null) {
            return false;
        } else if(Build.VERSION.SDK_INT < ANDROID_M_API || context.getApplicationInfo().targetSdkVersion < ANDROID_M_API) {
            return true;
        }
        for(String permission : permissions) {
            // The &= keeps checking every name after a false result. Each hasPermission call
            // repeats the null and version checks already done above.
            hasPermissions &= hasPermission(context, permission);
        }
        return hasPermissions;
    }
}
