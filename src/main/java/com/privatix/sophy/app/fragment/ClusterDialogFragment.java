/*
 * Shows the clinics of one map cluster as a list and opens the tapped clinic's details.
 * newInstance turns the markers into an array of account ids in the arguments. onCreateDialog
 * builds a new ClinicMarker for each id through ProgramManager.getAccount and hands them to
 * ClusterItemsAdapter. A tap uses its row position to get the adapter item and starts
 * ClinicDetailsActivity with that clinic's account id.
 */
package com.privatix.sophy.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privatix.sophy.app.ClinicDetailsActivity;
import com.privatix.sophy.app.R;
import com.privatix.sophy.app.adapter.ClusterItemsAdapter;
import com.privatix.sophy.app.model.ClinicMarker;
import com.privatix.sophy.app.util.ProgramManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lists the clinics of one map cluster; a tap opens that clinic's details.
 */
public class ClusterDialogFragment extends DialogFragment {
    private static final String ACCOUNT_IDS_KEY = "accountIds";

    /**
     * Only the clinics' account ids go into the arguments; the clinics are read back from the
     * local store, so a recreated dialog still lists them.
     */
    public static ClusterDialogFragment newInstance(Collection<ClinicMarker> markers) {
        // The array has one slot per marker, filled in the collection's iteration order, and that
        // order becomes the row order. For example, three markers fill slots 0, 1 and 2. An empty
        // collection gives a dialog with no rows.
        int[] accountIds = new int[markers.size()];
        int i = 0;
        for (ClinicMarker marker : markers) {
            accountIds[i++] = marker.getClinic().getAccount_id();
        }
        ClusterDialogFragment fragment = new ClusterDialogFragment();
        Bundle args = new Bundle();
        args.putIntArray(ACCOUNT_IDS_KEY, accountIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<ClinicMarker> markers = new ArrayList<>();
        // Expects the arguments that newInstance sets. A fragment created any other way has no id
        // array to read.
        for (int accountId : getArguments().getIntArray(ACCOUNT_IDS_KEY)) {
            markers.add(new ClinicMarker(ProgramManager.getAccount(accountId)));
        }
        // Final because the click listener below captures it.
        final ClusterItemsAdapter adapter = new ClusterItemsAdapter(getActivity());
        adapter.setDetails(markers);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cluster_dialog_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getActivity(), ClinicDetailsActivity.class);
                        // which is the tapped row's position, so getItem(which) returns the marker
                        // built from the id at that index. The extra uses PhysioDetailsFragment's
                        // key so the details screen reads it under the same name.
                        i.putExtra(PhysioDetailsFragment.ACCOUNT_ID_KEY, adapter.getItem(which).getClinic().getAccount_id());
                        startActivity(i);
                    }
                })
                .create();
    }
}
