/*
 * Application entry point that initialises the shared app and database managers, applies the
 * chosen locale and starts listening for connectivity changes.
 */
package com.privatix.sophy.app.util;

import android.app.Application;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import com.privatix.sophy.app.receivers.ConnectionReceiver;

public class SophyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.init(getApplicationContext());
        DaoManager.init(getApplicationContext());
        AppManager.setLocale();
        // Connectivity broadcasts reach only receivers registered at run time.
        ConnectionReceiver.setConnectionState();
        registerReceiver(new ConnectionReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Applies the app locale again after every configuration change.
        AppManager.setLocale();
    }
}
