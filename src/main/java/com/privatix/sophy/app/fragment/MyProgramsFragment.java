/*
 * Lists the programs stored on the device, opens a downloaded program or starts a download on tap,
 * and refreshes the list from the server. onCreateView fills the adapter from the local database,
 * spins the center progress bar when nothing is stored, and asks ProgramApi for the program list.
 * Results and failures reach the fragment as Otto bus events, which it receives only between
 * onStart and onStop. setLocalPrograms is the single place that rereads the database into the
 * adapter and decides whether the empty-list text shows, so every handler that changes data ends
 * by calling it.
 */
package com.privatix.sophy.app.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privatix.sophy.app.ProgramDetailsActivity;
import com.privatix.sophy.app.R;
import com.privatix.sophy.app.adapter.MyProgramsAdapter;
import com.privatix.sophy.app.dao.LocalProgram;
import com.privatix.sophy.app.event.ConnectionEvent;
import com.privatix.sophy.app.event.DeleteProgramConfirmationEvent;
import com.privatix.sophy.app.event.DeleteProgramDialogEvent;
import com.privatix.sophy.app.event.DownloadFailedEvent;
import com.privatix.sophy.app.event.ProgramsLoadingFinishedEvent;
import com.privatix.sophy.app.event.ReloadMainMenuEvent;
import com.privatix.sophy.app.event.RequestFailureEvent;
import com.privatix.sophy.app.event.StopListeningForUpdates;
import com.privatix.sophy.app.loader.ProgramApi;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.DaoManager;
import com.privatix.sophy.app.util.DownloaderUtils;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.widget.SAProgressBar;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyProgramsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * deleteProgram and onShowProgramDeleteDialog both use this tag, so an earlier confirm dialog
     * is found and removed before a new one is added.
     */
    private static final String DELETE_PROGRAM_DIALOG_TAG = "deleteProgram";
    private MyProgramsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SAProgressBar centerProgressBar;
    private TextView noProgramsTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_programs, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        centerProgressBar = view.findViewById(R.id.centerProgressBar);
        noProgramsTextView = view.findViewById(R.id.noProgramsTextView);

        adapter = new MyProgramsAdapter(getActivity().getApplicationContext());
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LocalProgram localProgram = adapter.getItem(position);

                // Status 2: downloaded, status 0: available for download
                if (localProgram.getStatus() == ProgramManager.ProgramStatus.DOWNLOADED) {
                    // A downloaded program opens only while it is active; otherwise the dialog
                    // reports its end date in day.month.four-digit-year form.
                    if (localProgram.isProgramActive()) {
                        startProgramDetailsActivity(localProgram.getProgram_id());
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(getResources().getString(R.string.program_is_over) + " " + new SimpleDateFormat("dd.MM.yyyy").format(localProgram.getEndDate()) +
                                " " + getResources().getString(R.string.program_is_over_part_two));
                        builder.setCancelable(true);

                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }


                } else if (localProgram.getStatus() == ProgramManager.ProgramStatus.NOT_DOWNLOADED) {

                    // The row is first marked DOWNLOADING and the list is redrawn, and only then
                    // is the server told. Taps on rows in any other status, such as DOWNLOADING,
                    // do nothing.
                    startProgramDownloading(localProgram);
                    ProgramApi.sendProgramDownloaded(localProgram.getProgram_id());
                }
            }
        });

        // Stored programs are shown at once, before the server answers.
        setLocalPrograms();


        // Runs after setLocalPrograms, so the empty text may be showing at this point. onStart
        // then calls setLocalPrograms again, and because the spinner is now running, that call
        // hides the text.
        if (adapter.getCount() == 0) {
            centerProgressBar.spin();
        }


        // onProgramsLoaded and onRequestFailure below stop the spinner and the refresh indicator
        // when the outcome arrives as a bus event.
        ProgramApi.getProgramesList();

        return view;
    }

    /**
     * Runs the same two steps as onShowProgramDeleteDialog: it commits the removal of any tagged
     * dialog, then commits the addition of a new one for programId.
     */
    public void deleteProgram(int programId) {
        ConfirmDeleteProgramDialogFragment deleteProgramDialog = (ConfirmDeleteProgramDialogFragment) getChildFragmentManager().findFragmentByTag(DELETE_PROGRAM_DIALOG_TAG);
        if (deleteProgramDialog != null) {
            getChildFragmentManager().beginTransaction().remove(deleteProgramDialog).commit();
        }
        getChildFragmentManager().beginTransaction().add(ConfirmDeleteProgramDialogFragment.newInstance(programId), DELETE_PROGRAM_DIALOG_TAG).commit();
    }

    /**
     * The order is enqueue the download, persist DOWNLOADING, then reload. The reload reads from
     * the database, so skipping the update would redraw the old status.
     */
    private void startProgramDownloading(LocalProgram localProgram) {
        DownloaderUtils.addProgramToDownlod(localProgram);
        // Status 1: download in progress
        localProgram.setStatus(ProgramManager.ProgramStatus.DOWNLOADING);
        DaoManager.getDaoSession().getLocalProgramDao().update(localProgram);
        setLocalPrograms();
    }

    /**
     * Create an intent with the detail activity to show the program with {@code programId} as detail.
     */
    private void startProgramDetailsActivity(int programId) {
        Intent programDetailsIntent = new Intent(getActivity(), ProgramDetailsActivity.class);
        programDetailsIntent.putExtra(ProgramDetailsActivity.EXTRA_KEY_PROGRAM_ID, programId);
        getActivity().startActivity(programDetailsIntent);
    }

    /**
     * Retrieve and display all programs available on the system.
     */
    private void setLocalPrograms() {
        List<LocalProgram> localPrograms = ProgramManager.getLocalProgramList();
        adapter.setPrograms(localPrograms);
        // The empty text shows only when the list is empty and no load is spinning. During the
        // first load the text stays hidden until onProgramsLoaded stops the spinner.
        if (localPrograms.size() == 0 && !centerProgressBar.isSpinning()) {
            noProgramsTextView.setVisibility(View.VISIBLE);
        } else {
            noProgramsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bus events that arrive while the fragment is stopped are never delivered, so the list is
        // reread from the database on every start.
        BusProvider.getInstance().register(this);
        setLocalPrograms();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Posted while the fragment is still registered; unregistering first would not change
        // delivery to other subscribers.
        BusProvider.getInstance().post(new StopListeningForUpdates());
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onDownloadFailed(DownloadFailedEvent event) {
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
        // Redraws the rows without rereading the database.
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onProgramsLoaded(ProgramsLoadingFinishedEvent event) {
        // The spinner is stopped before setLocalPrograms, so an empty result can now show the
        // empty text.
        BusProvider.getInstance().post(new ReloadMainMenuEvent());
        centerProgressBar.stopSpinning();
        swipeRefreshLayout.setRefreshing(false);
        setLocalPrograms();
    }

    @Subscribe
    public void onRequestFailure(RequestFailureEvent event) {
        // The list is not reread, so the rows and the empty text keep their current state.
        centerProgressBar.stopSpinning();
        swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(getActivity().getApplicationContext(), event.errorMessage, Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void onConnectionChanged(ConnectionEvent connectionEvent) {
        // Retries only when nothing is listed and the connection is back. Losing the connection,
        // or regaining it with programs already shown, does nothing.
        if (adapter.getCount() == 0 && connectionEvent.isConnected) {
            centerProgressBar.spin();
            ProgramApi.getProgramesList();
        }
    }

    @Subscribe
    public void onShowProgramDeleteDialog(DeleteProgramDialogEvent event) {
        ConfirmDeleteProgramDialogFragment deleteProgramDialog = (ConfirmDeleteProgramDialogFragment) getChildFragmentManager().findFragmentByTag(DELETE_PROGRAM_DIALOG_TAG);
        if (deleteProgramDialog != null) {
            getChildFragmentManager().beginTransaction().remove(deleteProgramDialog).commit();
        }
        getChildFragmentManager().beginTransaction().add(ConfirmDeleteProgramDialogFragment.newInstance(event.programId), DELETE_PROGRAM_DIALOG_TAG).commit();
    }

    /**
     * The program is removed from the local database before the server call, and the list is
     * reread so the row disappears without waiting for the server.
     */
    @Subscribe
    public void onProgramDeleteConfirmation(DeleteProgramConfirmationEvent event) {
        //First delete from local DB before deleting from the API
        ProgramManager.deleteProgram(event.programId);
        ProgramApi.deleteProgram(event.programId);
        setLocalPrograms();
    }

    @Override
    public void onRefresh() {
        // Only asks the server; the refresh indicator is cleared by onProgramsLoaded or
        // onRequestFailure.
        ProgramApi.getProgramesList();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only at the very top of the list. For example, if the first
        // row is scrolled 20 px up, getTop is -20 and refresh is disabled. With no child views the
        // value is 0, which enables it.
        int topRowVerticalPosition =
                view.getChildCount() == 0 ? 0 : view.getChildAt(0).getTop();
        swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
