package com.privatix.sophy.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.event.ProgramCompletedEvent;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.ProgramManager;

/**
 * Tells the patient that the program is complete. OK posts ProgramCompletedEvent, on which
 * PainLevelActivity closes; the dialog can't be cancelled, so OK is the way on.
 */
public class ProgramCompletedDialogFragment extends DialogFragment {
    private static final String PROGRAM_ID_KEY = "programId";

    /**
     * The program must be stored locally; its name is read when the dialog is built.
     */
    public static ProgramCompletedDialogFragment newInstance(int programId) {
        ProgramCompletedDialogFragment fragment = new ProgramCompletedDialogFragment();
        Bundle args = new Bundle();
        args.putInt(PROGRAM_ID_KEY, programId);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String programName = ProgramManager.getLocalProgram(getArguments().getInt(PROGRAM_ID_KEY)).getName();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.program_completed_title)
                .setMessage(getString(R.string.program_completed_message, programName))
                .setPositiveButton(R.string.program_completed_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BusProvider.getInstance().post(new ProgramCompletedEvent());
                    }
                })
                .create();
    }
}
