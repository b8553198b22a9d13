/*
 * Reports whether the device has an active network that is connected or still connecting. It
 * reaches the connectivity system service through the Context given at construction.
 */
package com.fenvafen.musicabossanova.extras;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {
    private Context context;

    public CheckInternetConnection(Context context) {
        this.context = context;


    }


    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            // A null service or no active network both give false.
            if (network != null && network.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }
}
