// Stand-in for the mobility SDK's activity user-state types (not served by any registry).
package anagog.pd.service.api.userstate.activity;

public enum UserStateActivityType {
    ALL
}
