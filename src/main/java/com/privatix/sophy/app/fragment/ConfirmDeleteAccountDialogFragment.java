/*
 * Confirms account deletion. This dialog only posts an event on the shared bus, and the deletion
 * itself is done by whichever subscriber handles DeleteAccountEvent. The cancel button has no
 * listener, so tapping it just closes the dialog.
 */
package com.privatix.sophy.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.event.DeleteAccountEvent;
import com.privatix.sophy.app.util.BusProvider;

/**
 * Asks the patient to confirm deleting the account. Confirming posts DeleteAccountEvent; cancelling
 * only closes the dialog.
 */
public class ConfirmDeleteAccountDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_account_message)
                .setPositiveButton(R.string.profile_delete_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posted on the one app-wide bus. The event carries no arguments, so the
                        // subscriber has to work out which account to delete.
                        BusProvider.getInstance().post(new DeleteAccountEvent());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
