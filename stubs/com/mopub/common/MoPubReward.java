// Stand-in for MoPub's com.mopub.common.MoPubReward (the ad network's SDK is not served here): a
// successful reward with its label and amount, or a failed one.
package com.mopub.common;

public class MoPubReward {

    private final boolean successful;
    private final String label;
    private final int amount;

    private MoPubReward(boolean successful, String label, int amount) {
        this.successful = successful;
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(true, label, amount);
    }

    public static MoPubReward failure() {
        return new MoPubReward(false, "", 0);
    }

    @Override
    public String toString() {
        return successful ? "success(\"" + label + "\", " + amount + ")" : "failure";
    }
}
