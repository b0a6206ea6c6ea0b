/*
 * Listens for broadcasts and posts a ConnectionEvent on the shared bus only when connectivity
 * differs from the last recorded state. setConnectionState seeds that state, so calling it before
 * broadcasts arrive stops the first broadcast from posting an event that reports no change.
 */
package com.privatix.sophy.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privatix.sophy.app.event.ConnectionEvent;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.SConnectionUtil;

public class ConnectionReceiver extends BroadcastReceiver {
    /**
     * Static, so the last known state is shared by every receiver instance and persists between
     * broadcasts.
     */
    private static boolean isConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Repeated broadcasts with unchanged connectivity post nothing.
        if (isConnected != SConnectionUtil.isConnected()) {
            isConnected = SConnectionUtil.isConnected();
            BusProvider.getInstance().post(new ConnectionEvent(isConnected));
        }
    }

    public static void setConnectionState() {
        isConnected = SConnectionUtil.isConnected();
    }
}
