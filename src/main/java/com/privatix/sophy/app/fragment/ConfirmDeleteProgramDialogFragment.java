/*
 * Confirms deleting one program. The program id goes into the arguments through newInstance and is
 * read back when the dialog is built. Confirming posts DeleteProgramConfirmationEvent with that
 * id, and cancelling dismisses the fragment.
 */
package com.privatix.sophy.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.event.DeleteProgramConfirmationEvent;
import com.privatix.sophy.app.util.BusProvider;

/**
 * Asks before a program is deleted. Confirming posts DeleteProgramConfirmationEvent, which
 * MyProgramsFragment handles.
 */
public class ConfirmDeleteProgramDialogFragment extends DialogFragment {
    /**
     * The argument key shared by newInstance and onCreateDialog.
     */
    private static final String PROGRAM_ID_KEY = "programId";

    /**
     * Keeping the id in the arguments lets a dialog that is recreated after a configuration change
     * still know which program it asks about.
     */
    public static ConfirmDeleteProgramDialogFragment newInstance(int programId) {
        ConfirmDeleteProgramDialogFragment fragment = new ConfirmDeleteProgramDialogFragment();
        Bundle args = new Bundle();
        args.putInt(PROGRAM_ID_KEY, programId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once and made final so the button listener below can capture it.
        final int programId = getArguments().getInt(PROGRAM_ID_KEY);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_program_question)
                .setPositiveButton(R.string.delete_program_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is deleted here. The event's subscriber does the deletion using
                        // the id that was captured when the dialog was built.
                        BusProvider.getInstance().post(new DeleteProgramConfirmationEvent(programId));
                    }
                })
                .setNegativeButton(R.string.delete_program_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Goes through the DialogFragment's dismiss, so both the fragment and its
                        // dialog are removed.
                        dismiss();
                    }
                })
                .create();
    }
}
