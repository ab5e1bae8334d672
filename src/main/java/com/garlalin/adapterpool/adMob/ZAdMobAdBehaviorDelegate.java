/*
 * Forwards ZedoWatchAndEngage AdBehavior events to an AdMob MediationRewardedVideoAdListener,
 * passing the ZAdMobPartner given at construction on every call. Each override first calls the
 * empty base method from ZAdBehaviorDelegate, then the listener method of matching meaning,
 * logging some of them under TAG. onAdOpportunityExists and the no-argument onError are not
 * overridden, so they stay no-ops.
 */
package com.garlalin.adapterpool.adMob;

import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.garlalin.adapterpool.ZAdBehaviorDelegate;
import com.garlalin.watchandengagesdk.errors.PubError;

/**
 * Relays ZedoWatchAndEngage events to AdMob's mediation listener for the partner.
 */
public class ZAdMobAdBehaviorDelegate extends ZAdBehaviorDelegate {

    private static final String TAG = "AdapterPool/ZAdMobAdBehaviorDelegate";
    /** AdMob's error codes: 0 internal error, 2 network error, 3 no fill. */
    private static final int ERROR_CODE_INTERNAL_ERROR = 0;
    private static final int ERROR_CODE_NETWORK_ERROR = 2;
    private static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Both are fixed at construction; every callback goes to this one listener with this one
     * partner.
     */
    private final MediationRewardedVideoAdListener listener;
    private final ZAdMobPartner partner;

    public ZAdMobAdBehaviorDelegate(MediationRewardedVideoAdListener listener, ZAdMobPartner partner) {
        this.listener = listener;
        this.partner = partner;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        Log.i(TAG, "onInitialized callback");
        listener.onInitializationSucceeded(partner);
    }

    @Override
    public void onInitializationFailed() {
        super.onInitializationFailed();
        Log.i(TAG, "onInitializationFailed callback");
        // onInitializationFailed carries no cause, so it always reports ERROR_CODE_INTERNAL_ERROR.
        listener.onInitializationFailed(partner, ERROR_CODE_INTERNAL_ERROR);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Log.i(TAG, "onAdLoaded callback");
        listener.onAdLoaded(partner);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        listener.onAdOpened(partner);
    }

    @Override
    public void onVideoStarted() {
        super.onVideoStarted();
        listener.onVideoStarted(partner);
    }

    @Override
    public void onVideoComplete() {
        super.onVideoComplete();
        // The SDK's onVideoComplete maps to the listener's onVideoCompleted.
        listener.onVideoCompleted(partner);
    }

    @Override
    public void onRewarded() {
        super.onRewarded();
        Log.i(TAG, "onRewarded callback");
        // Every reward reaches AdMob as a fresh anonymous RewardItem with an empty type and amount
        // 1, whatever was earned.
        listener.onRewarded(partner, new RewardItem() {
            @Override
            public String getType() {
                return "";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        });
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        listener.onAdClicked(partner);
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        listener.onAdLeftApplication(partner);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        listener.onAdClosed(partner);
    }

    /**
     * Every SDK error is reported to AdMob as a load failure.
     */
    @Override
    public void onError(PubError error) {
        super.onError(error);
        Log.i(TAG, "onError callback - " + error);
        // PubError.NO_AD gives ERROR_CODE_NO_FILL and PubError.NO_NETWORK gives
        // ERROR_CODE_NETWORK_ERROR. Any other value, null included, falls through to
        // ERROR_CODE_INTERNAL_ERROR.
        listener.onAdFailedToLoad(partner, error == PubError.NO_AD ? ERROR_CODE_NO_FILL
                : error == PubError.NO_NETWORK ? ERROR_CODE_NETWORK_ERROR : ERROR_CODE_INTERNAL_ERROR);
    }
}
