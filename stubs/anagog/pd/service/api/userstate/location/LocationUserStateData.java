// Stand-in for the mobility SDK's location user-state data (not served by any registry).
package anagog.pd.service.api.userstate.location;

public class LocationUserStateData {

    private final float confidenceLevel;

    public LocationUserStateData(float confidenceLevel) {
        this.confidenceLevel = confidenceLevel;
    }

    public float getConfidenceLevel() {
        return confidenceLevel;
    }
}
