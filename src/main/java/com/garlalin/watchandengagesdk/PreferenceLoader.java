/*
 * setPreferences saves a config object to preferences and then calls initPreferences, which copies
 * the saved values into DefaultManager's static fields. initPreferences can also run on its own to
 * restore the last saved config. Its fallbacks are the fields' current values, so a key that was
 * never saved leaves its field unchanged.
 */
package com.garlalin.watchandengagesdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Stores the publisher's config JSON in the "com.garlalin.preference.publisher" preferences and
 * loads it into DefaultManager.
 */
public class PreferenceLoader {

    /**
     * Returns false, storing nothing, when the config has no tag URL.
     */
    public static boolean setPreferences(JSONObject json, Context context, String modifiedDate) {
        // Both a missing key and an empty string count as having no tag URL.
        String tagURL = json.optString("tagURL", "");
        if (tagURL.length() == 0) {
            return false;
        }
        // Each absent JSON key falls back to DefaultManager's in-memory value, so a config that
        // omits deviceCap saves whatever is loaded now, -1 by default. trackerURL is saved here
        // but initPreferences does not copy it into DefaultManager.
        context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE).edit()
                .putString("tagURL", tagURL)
                .putInt("deviceCap", json.optInt("deviceCap", DefaultManager.deviceCap))
                .putBoolean("trackShowAd", json.optBoolean("trackShowAd", DefaultManager.trackShowAd))
                .putBoolean("disableKeyboard", json.optBoolean("disableKeyboard", DefaultManager.disableKeyboard))
                .putInt("maxPictoCharSupport", json.optInt("maxPictoCharSupport", DefaultManager.maxPictoCharSupport))
                .putString("endCardOrientation", json.optString("endCardOrientation", DefaultManager.endCardOrientation))
                .putString("onVideoCompleteTracker", json.optString("onVideoCompleteTracker", DefaultManager.onVideoCompleteTracker))
                .putInt("adMediaExpiryDuration", json.optInt("adMediaExpiryDuration", DefaultManager.adMediaExpiryDuration))
                .putString("trackerURL", json.optString("trackerURL", ""))
                .commit();
        // The update date is recorded only after the settings themselves are committed.
        context.getSharedPreferences("ZWE", Context.MODE_PRIVATE).edit().putString("JSONUpdatedDate", modifiedDate).commit();
        // Reloading right away lets DefaultManager use the new config without a restart.
        initPreferences(context);
        return true;
    }

    /**
     * With empty preferences every field keeps its value, for example deviceCap stays -1.
     */
    public static void initPreferences(Context context) {
        SharedPreferences publisher = context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
        DefaultManager.tagURL = publisher.getString("tagURL", DefaultManager.tagURL);
        DefaultManager.deviceCap = publisher.getInt("deviceCap", DefaultManager.deviceCap);
        DefaultManager.trackShowAd = publisher.getBoolean("trackShowAd", DefaultManager.trackShowAd);
        DefaultManager.disableKeyboard = publisher.getBoolean("disableKeyboard", DefaultManager.disableKeyboard);
        DefaultManager.maxPictoCharSupport = publisher.getInt("maxPictoCharSupport", DefaultManager.maxPictoCharSupport);
        DefaultManager.endCardOrientation = publisher.getString("endCardOrientation", DefaultManager.endCardOrientation);
        DefaultManager.onVideoCompleteTracker = publisher.getString("onVideoCompleteTracker", DefaultManager.onVideoCompleteTracker);
        DefaultManager.adMediaExpiryDuration = publisher.getInt("adMediaExpiryDuration", DefaultManager.adMediaExpiryDuration);
        // The "ZWE" file holds the daily watch counter and its date, which the publisher config
        // does not set.
        SharedPreferences state = context.getSharedPreferences("ZWE", Context.MODE_PRIVATE);
        DefaultManager.adWatchCounter = state.getInt("adWatchCounter", DefaultManager.adWatchCounter);
        DefaultManager.dateToday = state.getString("date", DefaultManager.dateToday);
    }
}
