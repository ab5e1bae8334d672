/*
 * Relays events from the ad SDK to MoPub's rewarded-video manager for ZMoPubPartner. Each override
 * first lets the base delegate run, then either only logs or reports to the manager. Reports are
 * keyed by the partner's class and a fixed ad unit id. Finishing initialization starts a load with
 * the partner's launcher activity, and only onAdOpportunityExists reports load success.
 */
package com.garlalin.adapterpool.moPub;

import android.util.Log;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.garlalin.adapterpool.ZAdBehaviorDelegate;
import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;

public class ZMoPubAdBehaviorDelegate extends ZAdBehaviorDelegate {

    private static final String TAG = "AdapterPool/ZMoPubAdBehaviorDelegate";
    /**
     * Same value as ZMoPubPartner's placement id, so the manager matches these events to what
     * getAdNetworkId reported.
     */
    private static String adUnitId = "rewardedVideo";
    /**
     * Gives the class key for every manager call and the activity used for the automatic load.
     */
    ZMoPubPartner mZMoPubPartner = null;
    /**
     * Set in onRewarded and picks the success reward.
     */
    boolean isRewarded = false;

    public ZMoPubAdBehaviorDelegate(ZMoPubPartner zMoPubPartner) {
        mZMoPubPartner=zMoPubPartner;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Log.i(TAG, "onAdLoaded callback");
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();

        Log.i(TAG, "onAdOpened callback");
    }

    @Override
    public void onVideoStarted() {
        super.onVideoStarted();
        Log.i(TAG, "onVideoStarted callback");
        // Start, click, completion and close events all go to the manager under the partner class
        // and the fixed id.
        MoPubRewardedVideoManager.onRewardedVideoStarted(mZMoPubPartner.getClass(), adUnitId);
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        Log.i(TAG, "onAdClicked callback");
        MoPubRewardedVideoManager.onRewardedVideoClicked(mZMoPubPartner.getClass(), adUnitId);
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        Log.i(TAG, "onAdLeftApplication callback");
    }

    @Override
    public void onRewarded() {
        super.onRewarded();
        Log.i(TAG, "onRewarded callback");
        isRewarded=true;
        // isRewarded was set on the line above, so the success reward with an empty label is what
        // gets sent.
        MoPubRewardedVideoManager.onRewardedVideoCompleted(mZMoPubPartner.getClass(), adUnitId, isRewarded ? MoPubReward.success("", -123) : MoPubReward.failure());
    }

    @Override
    public void onVideoComplete() {
        // Completion reaches the manager from onRewarded, not here.
        super.onVideoComplete();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        Log.i(TAG, "onAdClosed callback");
        MoPubRewardedVideoManager.onRewardedVideoClosed(mZMoPubPartner.getClass(), adUnitId);
    }

    @Override
    public void onError() {
        super.onError();
        Log.i(TAG, "onError callback");
        // Every SDK error is reported as a load failure with VIDEO_DOWNLOAD_ERROR, whatever stage
        // it came from.
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(mZMoPubPartner.getClass(), adUnitId, MoPubErrorCode.VIDEO_DOWNLOAD_ERROR);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        Log.i(TAG, "onInitialized callback");

        // The partner stores the activity before starting the SDK, so a successful init normally
        // loads at once. If no activity is stored, nothing loads.
        if(mZMoPubPartner.getLauncherActivity() != null) {
            Log.d(TAG, "Loading Ad");
            ZedoWatchAndEngage.loadAd(mZMoPubPartner.getLauncherActivity());
        }
    }

    @Override
    public void onInitializationFailed() {
        super.onInitializationFailed();
        Log.i(TAG, "onInitializationFailed callback");
        // Init failure is shown to the manager as a configuration error on the load.
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(mZMoPubPartner.getClass(), adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);

    }

    @Override
    public void onAdOpportunityExists() {
        super.onAdOpportunityExists();
        Log.i(TAG, "onAdOpportunityExists callback");
        Log.d(TAG, "Calling MoPubRewardedVideoManager.onRewardedVideoLoadSuccess");
        // Load success is tied to this callback, not to onAdLoaded, which only logs.
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(mZMoPubPartner.getClass(), adUnitId);
    }

}
