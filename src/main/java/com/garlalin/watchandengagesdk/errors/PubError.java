package com.garlalin.watchandengagesdk.errors;

/**
 * Errors reported to the publisher through AdBehavior.onError(PubError).
 */
public enum PubError {
    NO_AD,
    NO_NETWORK,
    CONCURRENT_LOAD_AD,
    DEVICE_CAP_ACHIEVED,
    NO_SDK_LIFECYCLE_SUPPORT,
    SDK_ERROR,
    SDK_SERVICE_ERROR
}
