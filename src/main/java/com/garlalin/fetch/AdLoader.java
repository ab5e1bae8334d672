package com.garlalin.fetch;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.errors.DemandError;
import com.garlalin.fetch.parse.listener.AdTag;
import com.garlalin.fetch.request.AdRequester;
import com.garlalin.fetch.request.BaseTypeRequester;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads one ad at a time from the tag URL and queues the tracker URLs of what happens to it. The
 * loaded ad is the one Vast left in the "com.garlalin.fetch" preferences (isAdAvailable, AdId).
 */
public class AdLoader {

    public enum STATUS {INITIALIZED, AD_LOADING, AD_LOADED, AD_SHOWING, AD_DISPLAYED, NO_AD}

    /**
     * Keys Vast and AdRequester write for one load (its errors, its answer's count);
     * each load starts without them.
     */
    private static final String[] LOAD_KEYS = {"AdRequestError", "AdRequestTimeout", "WrapperError", "WrapperTimeout",
            "No3rdPartyAd", "MediaSkipped", "MediaTimeout", "NoMedia", "isWrapperAd", "adMediaFileUrl", "charCountToVerify"};

    private static AdLoader instance;
    private static STATUS status = STATUS.INITIALIZED;
    private final Context context;
    private String tagURL;
    private AdTag adTag;

    private AdLoader(Context context) {
        this.context = context;
    }

    public static synchronized AdLoader getInstance(String tagURL, Context context, AdTag adTag) {
        if (instance == null || instance.context != context) {
            instance = new AdLoader(context);
        }
        instance.tagURL = tagURL;
        instance.adTag = adTag;
        return instance;
    }

    public static STATUS getStatus() {
        return status;
    }

    public void setStatus(STATUS newStatus) {
        MyLog.i("Fetcher/AdLoader", "Status " + status + " -> " + newStatus);
        status = newStatus;
    }

    public void resetTag(String tagURL) {
        this.tagURL = tagURL;
    }

    public void fetchAd() throws Exception {
        SharedPreferences.Editor editor = preferences(context).edit();
        for (String key : LOAD_KEYS) {
            editor.remove(key);
        }
        editor.commit();
        AdRequester adRequester = AdRequester.getInstance(context, adTag, true);
        adRequester.setTagURL(tagURL);
        adRequester.request();
    }

    /** True while the ad Vast left available still has its media file. */
    public boolean isAdAvailable() {
        SharedPreferences preferences = preferences(context);
        String mediaPath = SQLHelper.getInstance(context).getAd(preferences.getInt("AdId", 0)).getAsString("mediaPath");
        return preferences.getBoolean("isAdAvailable", false) && mediaPath != null && new File(mediaPath).exists();
    }

    /** Queues the current ad's impression trackers. */
    public void show() {
        int adId = preferences(context).getInt("AdId", 0);
        trackerHasOccurred(adId, Tracker.IMPRESSION_URL);
        trackerHasOccurred(adId, Tracker.IMPRESSION_TRACK_URL);
    }

    /** Drops ads stored more than expiry minutes ago; an expired loaded ad is no longer available. */
    public void clearExpiredAds(int expiry) {
        ArrayList<Integer> expired = SQLHelper.getInstance(context).clearAdsCreatedBefore(System.currentTimeMillis() - expiry * 60000L);
        if (expired.contains(preferences(context).getInt("AdId", 0))) {
            preferences(context).edit().putBoolean("isAdAvailable", false).putInt("AdId", 0).apply();
        }
    }

    public ArrayList<String> fetchImpressionTrackers() {
        return SQLHelper.getInstance(context).getQueued(true);
    }

    public ArrayList<String> fetchOccurredEvents() {
        return SQLHelper.getInstance(context).getQueued(false);
    }

    /** Sends a queued tracker URL; once the server has answered it leaves the queue. */
    public static void fireTracker(Context context, String url) throws Exception {
        new BaseTypeRequester(context).get(url);
        SQLHelper.getInstance(context).removeQueued(url);
    }

    public static void fireThirdPartyURL(Context context, String url) {
        try {
            new BaseTypeRequester(context).get(url);
        } catch (Exception e) {
            MyLog.e("Fetcher/AdLoader", "fireThirdPartyURL - " + url + " - " + e.getMessage());
        }
    }

    /**
     * Queues the ad's stored URLs for the event; for ERRORS the error's code fills [ERRORCODE].
     */
    public static void trackerHasOccurred(Context context, int adId, Tracker tracker, DemandError error) {
        SQLHelper sqlHelper = SQLHelper.getInstance(context);
        boolean impression = tracker == Tracker.IMPRESSION_URL || tracker == Tracker.IMPRESSION_TRACK_URL;
        for (String url : sqlHelper.getTrackerUrls(adId, tracker.getKey())) {
            if (tracker == Tracker.ERRORS && error != null) {
                url = url.replace("[ERRORCODE]", String.valueOf(error.getCode()));
            }
            sqlHelper.queue(url, impression);
        }
    }

    public void trackerHasOccurred(int adId, Tracker tracker) {
        trackerHasOccurred(context, adId, tracker, null);
    }

    public void trackerHasOccurred(int adId, Tracker tracker, DemandError error) {
        trackerHasOccurred(context, adId, tracker, error);
    }

    public static void trackerHasOccurred(Context context, Tracker tracker) {
        trackerHasOccurred(context, tracker, null);
    }

    /**
     * Queues the channel tracker URL for the event, with the error's code and additional info.
     */
    public static void trackerHasOccurred(Context context, Tracker tracker, DemandError error) {
        String url = context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE).getString("trackerURL", "");
        if (url.length() == 0) {
            return;
        }
        url += (url.contains("?") ? "&" : "?") + "event=" + tracker.getKey();
        if (error != null) {
            url += "&code=" + error.getCode() + "&info=" + Uri.encode(String.valueOf(error.getAdditionalInfo()));
        }
        SQLHelper.getInstance(context).queue(url, false);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
    }
}
