// Stand-in for the mobility SDK's activity user-state data (not served by any registry).
package anagog.pd.service.api.userstate.activity;

public class ActivityUserStateData {

    private final float confidenceLevel;

    public ActivityUserStateData(float confidenceLevel) {
        this.confidenceLevel = confidenceLevel;
    }

    public float getConfidenceLevel() {
        return confidenceLevel;
    }
}
