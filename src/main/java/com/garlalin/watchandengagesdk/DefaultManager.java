package com.garlalin.watchandengagesdk;

import android.content.Context;
import android.location.Location;

/**
 * The SDK's state and the publisher's settings, shared across the SDK. The settings are loaded by
 * PreferenceLoader from the config JSON.
 */
public class DefaultManager {

    public static Context applicationContext;

    public static boolean isInitialized = false;
    public static boolean isAdAvailable = false;
    public static boolean isCycleRequestorRunning = false;
    public static boolean isTrackerFiring = false;
    public static boolean urlFireState = true;
    public static boolean impUrlFireState = true;
    public static boolean pauseMonitor = false;
    public static boolean exceptionOccurred = false;
    public static boolean isVastServed = false;

    public static int AdId = 0;
    /** 1 wifi, 2 data. */
    public static int ConnectionType = 2;
    /** Request timeouts in ms on wifi and on data. */
    public static int WifiBuffer = 10000;
    public static int DataBuffer = 20000;
    public static int VASTEntryCounter = 0;
    public static int adWatchCounter = 0;
    public static String dateToday = "";
    /** Minutes since 1 Jan 2007, US/Eastern midnight of the current day. */
    public static long epochTime = 0;

    // Publisher settings.
    public static String tagURL = "";
    /** Ads a device may watch a day; -1 is no cap. */
    public static int deviceCap = -1;
    public static boolean trackShowAd = false;
    public static boolean disableKeyboard = false;
    public static int maxPictoCharSupport = 0;
    public static String endCardOrientation = "";
    public static String onVideoCompleteTracker = "";
    /** Minutes a downloaded ad is kept. */
    public static int adMediaExpiryDuration = 1440;

    /** The device's location, sent with the next ad request. */
    public static Location currentLocation;

    public static void setCurrentLocation(Context context, Location location) {
        currentLocation = location;
    }

    /** Leaves no loaded ad. */
    public static void resetVAST(Context context) {
        isAdAvailable = false;
        AdId = 0;
        context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE).edit()
                .putBoolean("isAdAvailable", false).putInt("AdId", 0).apply();
    }
}
