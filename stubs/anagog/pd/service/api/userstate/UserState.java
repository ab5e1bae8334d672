// Stand-in for the mobility SDK's anagog.pd.service.api.userstate.UserState (not served by any
// registry): reads user-state broadcasts from their extras and keeps the configuration it is given.
package anagog.pd.service.api.userstate;

import android.content.Context;
import android.content.Intent;

import anagog.pd.service.api.userstate.activity.ActivityUserStateData;
import anagog.pd.service.api.userstate.activity.UserStateActivityType;
import anagog.pd.service.api.userstate.location.LocationUserStateData;
import anagog.pd.service.api.userstate.location.UserStateLocationType;

public class UserState {

    /** The configuration given last to updateConfiguration. */
    public static UserStateConfig configuration;

    public static ActivityUserStateData extractActivityUserState(Intent intent) {
        return new ActivityUserStateData(intent.getFloatExtra("ConfidenceLevel", 0f));
    }

    public static UserStateActivityType extractUserStateActivityType(Intent intent) {
        String type = intent.getStringExtra("ActivityType");
        return type == null ? null : UserStateActivityType.valueOf(type);
    }

    public static LocationUserStateData extractLocationUserState(Intent intent) {
        return new LocationUserStateData(intent.getFloatExtra("ConfidenceLevel", 0f));
    }

    public static UserStateLocationType extractUserStateLocationType(Intent intent) {
        String type = intent.getStringExtra("LocationType");
        return type == null ? null : UserStateLocationType.valueOf(type);
    }

    public static void updateConfiguration(Context context, UserStateConfig config) {
        configuration = config;
    }
}
