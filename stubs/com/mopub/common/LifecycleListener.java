// Stand-in for MoPub's com.mopub.common.LifecycleListener (the ad network's SDK is not served
// here): only its type is used.
package com.mopub.common;

public interface LifecycleListener {
}
