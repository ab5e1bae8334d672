/*
 * Plugs a static rewarded-video ad SDK into MoPub as a custom rewarded-video event. MoPub calls
 * checkAndInitializeSdk first: it initializes the SDK once, under a class-wide lock, with the
 * config URL and native flag from the server extras and a ZMoPubAdBehaviorDelegate. That delegate
 * loads an ad as soon as initialization finishes. loadWithSdkInitialized and showVideo then act on
 * the stored launcher activity, and availability comes from the SDK's static state.
 */
package com.garlalin.adapterpool.moPub;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.LifecycleListener;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.garlalin.adapterpool.ZAdBehaviorDelegate;
import com.garlalin.adapterpool.ZAdapter;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;

import java.util.Map;

public class ZMoPubPartner extends CustomEventRewardedVideo implements ZAdapter {

    private static final String TAG = "AdapterPool/ZMoPubPartner";

    ZAdBehaviorDelegate zAdBehaviorDelegate = null;
    /**
     * Fixed id shared with ZMoPubAdBehaviorDelegate's ad unit id and returned by getAdNetworkId.
     */
    private static String sPlacementId="rewardedVideo";
    /**
     * Updated by checkAndInitializeSdk and loadWithSdkInitialized. Read by showVideo and by the
     * delegate's onInitialized through getLauncherActivity.
     */
    @Nullable
    private Activity mLauncherActivity;

    @Override
    protected boolean hasVideoAvailable() {
        Log.d(TAG, "hasVideoAvailable");

        return ZedoWatchAndEngage.isAdAvailable();
    }

    @Override
    protected void showVideo() {
        Log.d(TAG, "showVideo");
        if(ZedoWatchAndEngage.isAdAvailable()){
            // Shows on whichever activity was stored last.
            ZedoWatchAndEngage.showAd(mLauncherActivity);
        } else {
            Log.w(TAG, "No ads to show");
        }
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        Log.d(TAG, "getLifecycleListener");
        // No lifecycle listener is supplied, so activity lifecycle events are not forwarded.
        return null;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        Log.d(TAG, "checkAndInitializeSdk");
        // Locking on the class object keeps two instances from both starting the SDK. Once it is
        // running, the call returns false without touching this instance's fields.
        synchronized (ZMoPubPartner.class){
            if(ZedoWatchAndEngage.isInitialized()){
                return false;
            }

            if (launcherActivity == null && !(launcherActivity instanceof Activity)) {
                Log.d(TAG, "Zedo SDK requires an Activity Context to initialize");
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(ZMoPubPartner.class, sPlacementId,  MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return false;
            }

            // Example: extras {adConfigUrl=u, isNativeApp=false} start the SDK with u and isNative
            // false. Without adConfigUrl the load fails with a configuration error.
            String adConfigUrl = serverExtras.get("adConfigUrl");
            Log.d(TAG, "parameter is - " + adConfigUrl);

            if (adConfigUrl != null && !TextUtils.isEmpty(adConfigUrl)) {
                String isNativeStr=serverExtras.get("isNativeApp");
                Log.d(TAG, "parameter is - " + true);
                boolean isNative=true;
                if (isNativeStr != null && !TextUtils.isEmpty(isNativeStr)) {
                    // Boolean.valueOf gives true only for "true" in any case, so "yes" or "1" turn
                    // the flag off, while an absent or empty value keeps it true.
                    isNative = Boolean.valueOf(isNativeStr);
                }
                // Stored before initialize so the delegate's onInitialized can find it and start a
                // load.
                mLauncherActivity = launcherActivity;

                zAdBehaviorDelegate =new ZMoPubAdBehaviorDelegate(this);
                ZedoWatchAndEngage.initialize(adConfigUrl, zAdBehaviorDelegate, launcherActivity, isNative);
                // True tells MoPub the SDK was started by this call.
                return true;

            } else {
                Log.d(TAG, "Zedo SDK requires the adConfigUrl in CUSTOM_EVENT_SERVER_PARAMETER_FIELD to initialize");
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(ZMoPubPartner.class, sPlacementId,  MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return false;
            }
        }
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        Log.d(TAG, "loadWithSdkInitialized");
        // Refreshing the activity here means later shows use the newest one.
        mLauncherActivity = launcherActivity;
        if(ZedoWatchAndEngage.isInitialized()){
            // If the SDK is still starting, this only warns; the load then comes from the delegate
            // once initialization finishes.
            ZedoWatchAndEngage.loadAd(mLauncherActivity);
        } else {
            Log.w(TAG, "Zedo SDK not initialized");
        }
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        Log.d(TAG, "getAdNetworkId");

        return sPlacementId;
    }

    @Override
    protected void onInvalidate() {
        // Keeps the stored activity and the SDK state.
        Log.d(TAG, "onInvalidate");
    }

    @Nullable
    public Activity getLauncherActivity(){
        return mLauncherActivity;
    }
}
