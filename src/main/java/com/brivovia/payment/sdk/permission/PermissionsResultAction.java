package com.brivovia.payment.sdk.permission;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Delivers per-permission callbacks on its looper, the main one by default, and keeps each
 * permission's latest code as text for the result bundle.
 */
public abstract class PermissionsResultAction {
    private static final    String                      logTag      = PermissionsResultAction.class.getSimpleName();
    private                 Looper                      looper      = Looper.getMainLooper();
    private                 Map<String, String>         results     = new ConcurrentHashMap<String, String>();


    /**
     * Default constructor
     */
    public PermissionsResultAction() {
    }

    /**
     * Constructor which allows you to determine the Looper to run the permission request results on
     * @param looper The looper that you want the result to be triggered on
     */
    public PermissionsResultAction(@NonNull final Looper looper) {
        this.looper = looper;
    }

    /**
     * Called when a permission has been granted to the application
     * @param permission The name of the permission that has been granted
     */
    public abstract void onGranted(final String permission);

    /**
     * Called when a permission has been denied to the application
     * @param permission The name of the permission that has been denied
     */
    public abstract void onDenied(final String permission);


    /**
     * Called when a permission has been forbidden to the application
     * @param permission The name of the permission that has been forbidden
     */
    public abstract void onForbidden(final String permission);


    @CallSuper
    final private synchronized boolean dispatchResult(@NonNull final String permission, final PermissionState state) {
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                if(state == PermissionState.GRANTED){
                    onGranted(permission);
                }else if(state == PermissionState.DENIED){
                    onDenied(permission);
                }else if(state == PermissionState.FORBIDDEN){
                    onForbidden(permission);
                }else {
                    if(onUnknownPermission(permission)){
                        onGranted(permission);
                    }else {
                        onDenied(permission);
                    }
                }
            }
        });
        return true;
    }

    public abstract void onComplete(Bundle results);

    /**
     * Called when a permission cannot be found
     * @param permission The name of the permission that could not be found
     */
    public synchronized boolean onUnknownPermission(String permission) {
        Log.d(logTag, "Permission not found: " + permission);
        return true;
    }

    @CallSuper
    protected final synchronized boolean recordResult(@NonNull final String permission, final int result) {

        if(results.containsKey(permission)){
            results.remove(permission);
        }
        results.put(permission,Integer.toString(result));

        // 0 goes to onGranted and -2 to onForbidden; every other code, including -1 and -3, goes
        // to onDenied.
        return result == 0 ? dispatchResult(permission, PermissionState.GRANTED) : result == -2 ? dispatchResult(permission, PermissionState.FORBIDDEN) : dispatchResult(permission, PermissionState.DENIED);
    }

    /**
     * Null when nothing was recorded for the name.
     */
    public String getResult(@NonNull final String permission){
        return results.containsKey(permission) ? results.get(permission) : null;
    }
}
