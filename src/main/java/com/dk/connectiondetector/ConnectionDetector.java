/*
 * Asks ConnectivityManager whether an active network exists and is connected.
 */
package com.dk.connectiondetector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

    private final Context mContext;

    public ConnectionDetector(Context context) {
        mContext = context;
    }

    /**
     * True when the device has a connected network.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service, the device counts as offline.
        if (connectivity == null) {
            return false;
        }
        // With no active network this is null, and the result is false.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
