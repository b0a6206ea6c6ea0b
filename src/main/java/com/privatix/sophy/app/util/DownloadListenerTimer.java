/*
 * Polls the system DownloadManager on a timer thread for one download and reports its fractional
 * progress to a listener.
 */
package com.privatix.sophy.app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadListenerTimer extends Timer {

    /**
     * This interval is in milliseconds, so progress is polled ten times a second.
     */
    private static final int TIMER_UPDATE_INTERVAL = 100;

    private DownloadManager downloadManager;
    /**
     * A single query object is reused and re-filtered on each tick.
     */
    private DownloadManager.Query query;
    private DownloadListenerInterface listener;

    public DownloadListenerTimer(DownloadListenerInterface listener) {
        this.listener = listener;
        this.downloadManager = (DownloadManager) AppManager.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        query = new DownloadManager.Query();
    }

    public void startListeningForUpdates(final long downloadId) {
        // Runs at once and then every interval, until the task cancels itself.
        scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // When no row is found, the download no longer exists, so polling stops.
                if (c.moveToFirst()) {
                    int bytesDownloadedSoFar = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytesTotal = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    c.close();

                    if (status == DownloadManager.STATUS_FAILED) {
                        // Inside the anonymous task, cancel() is TimerTask.cancel, so it stops
                        // this task only; the current run still goes on to compute and report
                        // progress once.
                        cancel();
                    }

                    // This is float division, so 5 MB of 20 MB gives 0.25, and a zero total yields
                    // NaN rather than an exception.
                    float progress = (float) bytesDownloadedSoFar / bytesTotal;
                    // Reaching exactly 1 stops polling without a callback, so the listener never
                    // receives 1.0.
                    if (progress != 1) {
                        listener.onProgressChanged(progress);
                    } else {
                        cancel();
                    }
                } else {
                    c.close();
                    cancel();
                }
            }
        }, 0, DownloadListenerTimer.TIMER_UPDATE_INTERVAL);
    }

    /**
     * Called on the Timer's background thread, not the main thread.
     */
    public interface DownloadListenerInterface {
        void onProgressChanged(float progress);
    }
}
