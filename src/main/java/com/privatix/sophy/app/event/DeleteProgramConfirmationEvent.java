package com.privatix.sophy.app.event;

/**
 * MyProgramsFragment deletes from the local store first, then calls ProgramApi, then reloads the
 * list.
 */
public class DeleteProgramConfirmationEvent {
    public int programId;

    public DeleteProgramConfirmationEvent(int programId) {
        this.programId = programId;
    }


    // Send to MyProgramsFragment to delete the program from device and API
}
