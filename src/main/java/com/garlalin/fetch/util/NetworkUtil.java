/*
 * Reports the active Wi-Fi link speed in kbps, or -1 on any other network or when there is no
 * network.
 */
package com.garlalin.fetch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {

    /**
     * The link speed in kbps: known only on Wi-Fi, -1 otherwise.
     */
    public static int getLinkSpeed(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // WifiManager gives Mbps, so 54 becomes 54000.
            int mbps = wifiManager.getConnectionInfo().getLinkSpeed();
            // A zero or negative reading means the speed is unknown and falls through to -1.
            if (mbps > 0) {
                return mbps * 1000;
            }
        }
        return -1;
    }
}
