package com.garlalin.fetch.errors;

/**
 * Errors reported to the channel tracker and, through VAST's [ERRORCODE] macro, to an ad's error
 * URLs. Codes below 1000 are VAST error codes.
 */
public enum DemandError {
    WRAPPER_ERROR(300),
    WRAPPER_TIMEOUT(301),
    NO_WRAPPER_AD(303),
    NO_MEDIA(401),
    MEDIA_TIMEOUT(402),
    MEDIA_NOT_SUPPORTED(403),
    MEDIA_NOT_READY(405),
    AD_REQUEST_ERROR(1001),
    AD_REQUEST_TIMEOUT(1002),
    NO_AD(1003),
    CONCURRENT_LOAD_AD(1004),
    DEVICE_CAP_ACHIEVED(1005),
    SHOW_BEFORE_LOAD_AD(1006),
    NO_SDK_LIFECYCLE_SUPPORT(1007),
    SDK_ERROR(1008),
    SDK_SERVICE_ERROR(1009);

    private final int code;
    private String additionalInfo;

    DemandError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public DemandError setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
        return this;
    }
}
