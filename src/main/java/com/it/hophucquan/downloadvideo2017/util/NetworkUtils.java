/*
 * Reports the active connection as one of three string constants: "WIFI", "MOBILE" or "ERROR". Any
 * connected network that is not Wi-Fi counts as MOBILE.
 */
package com.it.hophucquan.downloadvideo2017.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utils which help do some network-related task
 */
public class NetworkUtils {

    /**
     * Callers compare the result of getNetworkType against these three fields.
     */
    public static String NETWORK_ERROR = "ERROR";
    public static String NETWORK_WIFI = "WIFI";
    public static String NETWORK_MOBILE = "MOBILE";

    public static String getNetworkType(Context context) {
        // ERROR is the result when there is no connectivity service, no active network, the
        // network is not connected, or any exception is thrown.
        String strNetworkType = NETWORK_ERROR;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Both isConnected and a CONNECTED state are required, so a network that is still
                // connecting is reported as ERROR.
                if (networkInfo != null && networkInfo.isConnected() &&
                        networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        strNetworkType = NETWORK_WIFI;
                    } else {
                        strNetworkType = NETWORK_MOBILE;
                    }
                }
            }
        } catch (Exception e) {
        }

        return strNetworkType;
    }
}
