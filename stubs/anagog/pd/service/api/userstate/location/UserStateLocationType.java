// Stand-in for the mobility SDK's location user-state types (not served by any registry).
package anagog.pd.service.api.userstate.location;

public enum UserStateLocationType {
    ALL
}
