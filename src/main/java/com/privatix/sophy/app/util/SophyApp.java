package com.privatix.sophy.app.util;

import android.app.Application;
import android.content.res.Configuration;

/**
 * Initialises the application managers when the process starts.
 */
public class SophyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // AppManager is initialised before the database and the locale setup.
        com.privatix.sophy.app.util.AppManager.init(getApplicationContext());
        DaoManager.init(getApplicationContext());
        AppManager.setLocale();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        AppManager.setLocale();
    }
}
