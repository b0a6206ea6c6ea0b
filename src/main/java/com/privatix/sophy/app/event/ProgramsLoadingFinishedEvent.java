package com.privatix.sophy.app.event;

/**
 * On receipt, the spinner and the pull-to-refresh indicator stop and the list reloads.
 */
public class ProgramsLoadingFinishedEvent {
    // Send to MyProgramsFragment to get informed that loading programs from API is finished
}
