/*
 * Reports whether the device currently has an active network that is connected.
 */
package com.privatix.sophy.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SConnectionUtil {

    public static boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                AppManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no default network the active info is null, which is reported as not connected.
        return (networkInfo != null && networkInfo.isConnected());
    }
}
