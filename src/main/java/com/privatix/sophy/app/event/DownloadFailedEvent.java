package com.privatix.sophy.app.event;

/**
 * MyProgramsFragment ignores programId and only shows a toast and refreshes the adapter.
 */
public class DownloadFailedEvent {
    public int programId;

    public DownloadFailedEvent(int programId) {
        this.programId = programId;
    }
    // Send to MyProgramsFragment to get informed that the download failed, saves programId of program
}
