package com.garlalin.watchandengagesdk.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Hands the newest last known location of any provider to a LocationResult, or null when there is
 * none.
 */
public class MyLocation {

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    public void getLocation(Context context, LocationResult result) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        result.gotLocation(newest);
    }
}
