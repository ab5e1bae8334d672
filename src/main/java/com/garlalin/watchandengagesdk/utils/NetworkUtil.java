/*
 * Answers questions about the device's active network by asking ConnectivityManager for its active
 * NetworkInfo afresh on every call. isConnected treats a missing NetworkInfo as offline. The Wi-Fi
 * and mobile checks add a type test on top of that. getNetworkClass maps the mobile subtype to a
 * generation label. Nothing is cached, so two calls in a row can see different networks.
 */
package com.garlalin.watchandengagesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    private static NetworkInfo getNetworkInfo(Context context) {
        // Can return null when no network is active, so every caller checks for null or goes
        // through isConnected first.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        // Because of the short-circuit, the type is read only after isConnected has seen a
        // connected network.
        return isConnected(context) && getNetworkInfo(context).getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(Context context) {
        return isConnected(context) && getNetworkInfo(context).getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** "2G", "3G", "4G" or "5G" for the mobile network in use, "" when unknown. */
    public static String getNetworkClass(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // A null NetworkInfo is mapped to NETWORK_TYPE_UNKNOWN, so it falls to the default branch
        // and yields "" instead of throwing. Any subtype not listed below does the same.
        switch (info == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "";
        }
    }
}
