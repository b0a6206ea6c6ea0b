/*
 * Reports a program download's state together with either an exercise id or a download id,
 * depending on which constructor built it.
 */
package com.privatix.sophy.app.event;

public class DownloadFileEvent {
    public long downloadId;
    public int programId, exerciseId;
    public DownloadStatus status;

    public enum DownloadStatus {
        IN_PROGRESS, COMPLETED
    }

    public DownloadFileEvent(DownloadStatus status, int programId, int exerciseId) {
        this.status = status;
        this.exerciseId = exerciseId;
        this.programId = programId;
    }

    /**
     * This form leaves exerciseId at 0; the other form leaves downloadId at 0.
     */
    public DownloadFileEvent(DownloadStatus status, int programId, long downloadId) {
        this.status = status;
        this.programId = programId;
        this.downloadId = downloadId;
    }
}
