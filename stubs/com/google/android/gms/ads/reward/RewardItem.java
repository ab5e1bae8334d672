// Stand-in for AdMob's com.google.android.gms.ads.reward.RewardItem (the ad network's SDK is not
// served here): the reward handed to the host's listener.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
