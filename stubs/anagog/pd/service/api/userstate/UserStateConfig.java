// Stand-in for the mobility SDK's anagog.pd.service.api.userstate.UserStateConfig (not served by
// any registry): keeps the two thresholds set for each user-state type.
package anagog.pd.service.api.userstate;

import java.util.HashMap;
import java.util.Map;

public class UserStateConfig {

    public final Map<Enum<?>, float[]> thresholds = new HashMap<Enum<?>, float[]>();

    public void set(Enum<?> type, float enter, float exit) {
        thresholds.put(type, new float[]{enter, exit});
    }
}
