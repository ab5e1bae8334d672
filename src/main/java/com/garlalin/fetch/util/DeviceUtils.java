package com.garlalin.fetch.util;

import android.os.Build;

public class DeviceUtils {

    /** The Android release, such as "8.0.0". */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
