/*
 * Holds the last seen network state in a lazily created singleton. isNetworkEnable(Context) asks
 * ConnectivityManager for the active network and stores it through init, and the no-argument form
 * answers from that stored info, so it stays false until a check or init has run.
 */
package com.ralmeto.tosguide.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkUtils instance;

    private NetworkInfo networkInfo;

    public static synchronized NetworkUtils getInstance() {
        if (instance == null) {
            instance = new NetworkUtils();
        }
        return instance;
    }

    public void init(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    /**
     * Whether the network info given to init is connected.
     */
    public boolean isNetworkEnable() {
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isNetworkEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null, which isNetworkEnable reports as false.
        init(cm.getActiveNetworkInfo());
        return isNetworkEnable();
    }
}
