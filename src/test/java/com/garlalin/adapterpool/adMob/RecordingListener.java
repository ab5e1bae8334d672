/*
 * Records each callback from a rewarded-video mediation adapter as a short string, such as
 * "onAdFailedToLoad(2)", in a list the tests compare against expected sequences. Error codes and
 * reward amounts are folded into the string, so one list equality checks both order and arguments.
 * Passing true to the constructor also prints each call as it arrives.
 */
package com.garlalin.adapterpool.adMob;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** AdMob's part: records, and when verbose prints, each listener call. */
public class RecordingListener implements MediationRewardedVideoAdListener {

    /**
     * The list is synchronized because adapter callbacks can be added from other threads while the
     * test thread polls size() and contains().
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final boolean verbose;

    public RecordingListener(boolean verbose) {
        this.verbose = verbose;
    }

    private void record(String call) {
        calls.add(call);
        if (verbose) {
            // The two-space indent sets listener calls apart from other console output.
            System.out.println("  listener." + call);
        }
    }

    @Override public void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter) { record("onInitializationSucceeded"); }
    @Override public void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, int errorCode) { record("onInitializationFailed(" + errorCode + ")"); }
    @Override public void onAdLoaded(MediationRewardedVideoAdAdapter adapter) { record("onAdLoaded"); }
    @Override public void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode) { record("onAdFailedToLoad(" + errorCode + ")"); }
    @Override public void onAdOpened(MediationRewardedVideoAdAdapter adapter) { record("onAdOpened"); }
    @Override public void onVideoStarted(MediationRewardedVideoAdAdapter adapter) { record("onVideoStarted"); }
    @Override public void onVideoCompleted(MediationRewardedVideoAdAdapter adapter) { record("onVideoCompleted"); }
    /**
     * Only the reward amount is kept; the reward type is not recorded.
     */
    @Override public void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem reward) { record("onRewarded(" + reward.getAmount() + ")"); }
    @Override public void onAdClicked(MediationRewardedVideoAdAdapter adapter) { record("onAdClicked"); }
    @Override public void onAdLeftApplication(MediationRewardedVideoAdAdapter adapter) { record("onAdLeftApplication"); }
    @Override public void onAdClosed(MediationRewardedVideoAdAdapter adapter) { record("onAdClosed"); }
}
