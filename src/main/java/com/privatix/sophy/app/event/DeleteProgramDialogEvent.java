package com.privatix.sophy.app.event;

/**
 * The receiver replaces any confirm dialog already tagged "deleteProgram" with a new one.
 */
public class DeleteProgramDialogEvent {
    public int programId;

    public DeleteProgramDialogEvent(int programId) {
        this.programId = programId;
    }

    // Send to MyProgramsFragment to get DeleteConfirmDialog to show up, added via bus style
}
