// Stand-in for MoPub's com.mopub.mobileads.MoPubRewardedVideoManager (the ad network's SDK is not
// served here): each callback a custom event makes is logged and kept in events.
package com.mopub.mobileads;

import android.util.Log;

import com.mopub.common.MoPubReward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoPubRewardedVideoManager {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Each callback below only logs its name, the custom event's simple class name and the ad unit
     * id, and appends that line to events; MoPub's real manager passes these callbacks on to the
     * app's rewarded-video listener.
     */
    private static void event(String name, Class<?> customEvent, String adUnitId) {
        String event = name + " " + customEvent.getSimpleName() + " " + adUnitId;
        Log.i("MoPubRewardedVideoManager", event);
        events.add(event);
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> customEvent, String adUnitId) {
        event("onRewardedVideoLoadSuccess", customEvent, adUnitId);
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> customEvent, String adUnitId, MoPubErrorCode errorCode) {
        event("onRewardedVideoLoadFailure(" + errorCode + ")", customEvent, adUnitId);
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> customEvent, String adUnitId) {
        event("onRewardedVideoStarted", customEvent, adUnitId);
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> customEvent, String adUnitId) {
        event("onRewardedVideoClicked", customEvent, adUnitId);
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> customEvent, String adUnitId, MoPubReward reward) {
        event("onRewardedVideoCompleted(" + reward + ")", customEvent, adUnitId);
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> customEvent, String adUnitId) {
        event("onRewardedVideoClosed", customEvent, adUnitId);
    }
}
