// Stands in for the Crashlytics crash reporting service. A plain stand-in, not the real library:
// it reports nothing.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting entry point. This stand-in only logs that no crash reports are sent.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void start(Context context) {
        Log.i(TAG, "crash reporting stand-in: crashes are not reported");
    }
}
