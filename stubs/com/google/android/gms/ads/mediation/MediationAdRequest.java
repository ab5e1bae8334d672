// Stand-in for AdMob's com.google.android.gms.ads.mediation.MediationAdRequest (the ad network's
// SDK is not served here): the host's request, passed to the adapter and not read by it.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
