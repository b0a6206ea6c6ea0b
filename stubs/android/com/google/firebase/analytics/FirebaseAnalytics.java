// Stands in for Firebase Analytics. A plain stand-in, not the real library: it records and sends
// nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

/**
 * The app's one analytics instance. This stand-in has no events to log.
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
            Log.i(TAG, "analytics stand-in: nothing is recorded or sent");
        }
        return instance;
    }
}
