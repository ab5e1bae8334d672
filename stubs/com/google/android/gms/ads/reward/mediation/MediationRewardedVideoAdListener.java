// Stand-in for AdMob's rewarded-video mediation listener (the ad network's SDK is not served
// here): the host's callbacks an adapter reports to.
package com.google.android.gms.ads.reward.mediation;

import com.google.android.gms.ads.reward.RewardItem;

public interface MediationRewardedVideoAdListener {

    void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter);

    void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, int errorCode);

    void onAdLoaded(MediationRewardedVideoAdAdapter adapter);

    void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode);

    void onAdOpened(MediationRewardedVideoAdAdapter adapter);

    void onVideoStarted(MediationRewardedVideoAdAdapter adapter);

    void onVideoCompleted(MediationRewardedVideoAdAdapter adapter);

    void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem reward);

    void onAdClicked(MediationRewardedVideoAdAdapter adapter);

    void onAdLeftApplication(MediationRewardedVideoAdAdapter adapter);

    void onAdClosed(MediationRewardedVideoAdAdapter adapter);
}
