// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode (the ad network's SDK is not served
// here): the codes the adapter reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    VIDEO_DOWNLOAD_ERROR,
    ADAPTER_CONFIGURATION_ERROR
}
