/*
 * Each constant carries a fixed key string, set once in the constructor and read back through
 * getKey; the activity passes constants such as START, PAUSE or CLOSE to
 * AdLoader.trackerHasOccurred as playback and answers happen.
 */
package com.garlalin.fetch.database;

/**
 * Ad and channel events; the key is the event name stored with a tracker URL and sent to the
 * channel tracker.
 */
public enum Tracker {
    /**
     * Keys are compared as exact strings and mix camel case with upper case, so "impression" and
     * "ImPression" would not match; BASE_CLOSE ("BaseClose") is a separate event from CLOSE
     * ("close").
     */
    IMPRESSION_URL("impression"),
    IMPRESSION_TRACK_URL("impressionTrack"),
    ERRORS("error"),
    CLICK_TRACKING("clickTracking"),
    CREATIVE_VIEW("creativeView"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MID_POINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    /**
     * The activity marks these four once playback passes 10, 15, 20 and 30 seconds, whatever the
     * media's length.
     */
    TEN_SECONDS_PROGRESS("progress10"),
    FIFTEEN_SECONDS_PROGRESS("progress15"),
    TWENTY_SECONDS_PROGRESS("progress20"),
    THIRTY_SECONDS_PROGRESS("progress30"),
    MUTE("mute"),
    UNMUTE("unmute"),
    PAUSE("pause"),
    RESUME("resume"),
    REWIND("rewind"),
    FULL_SCREEN("fullscreen"),
    EXPAND("expand"),
    COLLAPSE("collapse"),
    ACCEPT_INVITATION("acceptInvitation"),
    CLOSE("close"),
    BASE_CLOSE("BaseClose"),
    BASE_VIEW("BaseView"),
    /**
     * The activity marks ANSWERS_ATTEMPT only on the first answer but TOTAL_ATTEMPT on every
     * answer, so their counts can differ.
     */
    ANSWERS_ATTEMPT("ANSATTEMPT"),
    TOTAL_ATTEMPT("TOTATTEMPT"),
    CORRECT_ANSWERS("CORRANS"),
    AD_READY("ADREADY"),
    AD_OPPORTUNITY("adOpportunity"),
    TAG_CALL("tagCall"),
    PUB_ERROR("pubError");

    private final String key;

    Tracker(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
