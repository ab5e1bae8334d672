/*
 * Adapts a static rewarded-video ad SDK to the Google Mobile Ads mediation rewarded-video adapter
 * API. The mediation layer calls initialize first: it checks for an Activity, reads the config URL
 * and native flag from the server parameter, then starts the SDK with a ZAdMobAdBehaviorDelegate
 * that wraps the mediation listener. loadAd and showVideo then drive the SDK with the stored
 * context. Readiness is read from the SDK's static state, so it is shared by every instance.
 */
package com.garlalin.adapterpool.adMob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.garlalin.adapterpool.ZAdBehaviorDelegate;
import com.garlalin.adapterpool.ZAdapter;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;

import org.json.JSONException;
import org.json.JSONObject;

public class ZAdMobPartner implements ZAdapter, MediationRewardedVideoAdAdapter {

    private static final String TAG = "AdapterPool/ZAdMobPartner";

    /**
     * Created on each initialize that gets a usable config URL; it is the callback object handed
     * to the SDK.
     */
    ZAdBehaviorDelegate zAdBehaviorDelegate = null;
    /**
     * Set only when initialize receives an Activity, so loadAd and showVideo pass null to the SDK
     * if initialize never got that far.
     */
    Context context = null;

    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest, String userId, MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters, Bundle networkExtras) {
        Log.d(TAG, "initialize");

        // Stays true when the parameter is a plain string or the JSON leaves out isNativeApp.
        boolean isNative = true;
        String adConfigUrl = null;

        // A null or non-Activity context reports failure code 1 and returns early, so this.context stays
        // null and the SDK is not initialized.
        if (context == null || !(context instanceof Activity)) {
            Log.d(TAG, "Zedo SDK requires an Activity Context to initialize");
            mediationRewardedVideoAdListener.onInitializationFailed(this, 1);
            return;
        } else {
            this.context = context;
        }

        // Example: '{"adConfigUrl":"u","isNativeApp":false}' gives URL u with isNative false,
        // while the plain string "u" gives URL u with isNative true.
        String params = serverParameters.getString("parameter");
        Log.d(TAG, "parameter is - " + params);
        if (params != null && !TextUtils.isEmpty(params)) {
            // A leading brace alone decides between JSON parsing and using the whole string as the
            // URL.
            if (params.startsWith("{")) {
                try {
                    JSONObject parameters = new JSONObject(params);
                    // The empty default makes a missing key fail the emptiness check on the next
                    // line.
                    adConfigUrl = parameters.optString("adConfigUrl", "");
                    if(TextUtils.isEmpty(adConfigUrl)){
                        Log.d(TAG, "Zedo SDK requires the pubUrl in CUSTOM_EVENT_SERVER_PARAMETER_FIELD to initialize");
                        mediationRewardedVideoAdListener.onInitializationFailed(this, 1);
                        return;
                    }
                    // A missing or non-boolean value falls back to true.
                    isNative = parameters.optBoolean("isNativeApp", true);
                } catch (JSONException e) {
                    Log.e(TAG, "Zedo SDK requires the json in CUSTOM_EVENT_SERVER_PARAMETER_FIELD to initialize" + " - " + e.getMessage());
                    e.printStackTrace();
                    mediationRewardedVideoAdListener.onInitializationFailed(this, 1);
                    return;
                }
            } else {
                adConfigUrl = params;
            }

            // This method reports only failures itself; the delegate built here is what the SDK
            // calls back with later events.
            zAdBehaviorDelegate =new ZAdMobAdBehaviorDelegate(mediationRewardedVideoAdListener, this);
            ZedoWatchAndEngage.initialize(adConfigUrl, zAdBehaviorDelegate, context, isNative);

        } else {
            // Covers a missing or empty parameter.
            Log.d(TAG, "Zedo SDK requires the adConfigUrl in CUSTOM_EVENT_SERVER_PARAMETER_FIELD to initialize");
            mediationRewardedVideoAdListener.onInitializationFailed(this, 1);
        }
    }

    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle networkExtras) {
        Log.d(TAG, "loadAd");
        // When the SDK is not ready this only logs, and no failure reaches the mediation listener.
        if(ZedoWatchAndEngage.isInitialized()){
            ZedoWatchAndEngage.loadAd(context);
        } else {
            Log.w(TAG, "Zedo SDK not initialized");
        }
    }

    @Override
    public void showVideo() {
        Log.d(TAG, "showVideo");
        // Shows only when the SDK says an ad is ready, otherwise it just logs.
        if(ZedoWatchAndEngage.isAdAvailable()){
            ZedoWatchAndEngage.showAd(context);
        } else {
            Log.w(TAG, "No ads to show");
        }
    }

    @Override
    public boolean isInitialized() {
        Log.d(TAG, "isInitialized");
        // Reads the SDK's static flag, not any per-instance field.
        return ZedoWatchAndEngage.isInitialized();
    }

    @Override
    public void onDestroy() {
        // The lifecycle hooks only log; the SDK gets no pause, resume or destroy signal.
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
    }
}
