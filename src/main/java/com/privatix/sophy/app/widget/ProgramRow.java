/*
 * A list row that shows either a download-progress panel or a patient progress chart for one
 * program, chosen by the program's download status. While content is missing, the row listens on
 * the Otto bus for download events of its program; it is registered only while attached to a
 * window. For a download in progress it polls through a DownloadListenerTimer, whose
 * onProgressChanged callback updates the shown percentage. Once every exercise video is flagged
 * downloaded, the row marks the program downloaded, stores it through the DAO and fades over to
 * the chart. The timer is cancelled on detach, on a switch to another program, on a stop event and
 * on a completed download.
 */
package com.privatix.sophy.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.dao.LocalExercise;
import com.privatix.sophy.app.dao.LocalProgram;
import com.privatix.sophy.app.event.DownloadFileEvent;
import com.privatix.sophy.app.event.StopListeningForUpdates;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.ColorUtils;
import com.privatix.sophy.app.util.DaoManager;
import com.privatix.sophy.app.util.DownloadListenerTimer;
import com.privatix.sophy.app.util.ProgramManager;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ProgramRow extends ForegroundLayout implements DownloadListenerTimer.DownloadListenerInterface {

    private PacientProgressView pacientProgressView;
    private ContentNotDownloadedView contentNotDownloadedView;
    private LocalProgram program;
    private RelativeLayout containerLayout;
    /**
     * The program's exercises, used as the denominator of every percentage. It is reloaded in
     * setDetails and again on each completed download, so the download flags stay current.
     */
    private List<LocalExercise> exerciseList;
    /**
     * Holds the row's polling timer. cancelTimer stops it but keeps the reference, and
     * queryCurrentDownload replaces it with a new timer.
     */
    private DownloadListenerTimer timer;

    public ProgramRow(Context context) {
        this(context, null);
    }

    public ProgramRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.program_row, this);
        containerLayout = (RelativeLayout) findViewById(R.id.containerLayout);
        pacientProgressView = (PacientProgressView) findViewById(R.id.pacientProgressView);
        contentNotDownloadedView = (ContentNotDownloadedView) findViewById(R.id.contentNotDownloadedView);
    }

    /**
     * NOT_DOWNLOADED and DOWNLOADING both show the download panel, and DOWNLOADED shows the chart
     * without animation. Any other status leaves the row as it was.
     */
    private void setProgramStatus(int status) {
        switch(status) {
            case ProgramManager.ProgramStatus.NOT_DOWNLOADED:
            case ProgramManager.ProgramStatus.DOWNLOADING: {
                showContentNotDownloaded();
                break;
            }
            case ProgramManager.ProgramStatus.DOWNLOADED: {
                showProgressChart(false);
                break;
            }
        }
    }

    public void setDetails(LocalProgram program) {
        // A recycled row stops polling the download of the program it showed before.
        if (this.program != null && !this.program.getProgram_id().equals(program.getProgram_id())) {
            cancelTimer();
        }
        this.program = program;
        this.exerciseList = ProgramManager.getExerciseList(program.getProgram_id());
        // This runs last because both panels read the program and exercise fields set just above.
        setProgramStatus(program.getStatus());
    }

    private void showContentNotDownloaded() {
        pacientProgressView.setVisibility(GONE);
        contentNotDownloadedView.setVisibility(VISIBLE);
        contentNotDownloadedView.setDetails(program);
        // This can switch straight to the chart when every video is already flagged downloaded,
        // for example if the downloads finished while the row was showing another program.
        queryContentDownloadedPercentage();

        // A not-downloaded row always gets the background for progress 0.
        containerLayout.setBackgroundDrawable(ColorUtils.getBackgroundDrawableForPatientProgress(0));
    }

    public void showProgressChart(boolean withAnimation) {
        contentNotDownloadedView.clearAnimation();
        pacientProgressView.clearAnimation();
        if (withAnimation) {
            // With animation, the download panel fades to alpha 0 over 500 ms. Only when that ends
            // is the chart made visible at alpha 0 and faded in over another 500 ms, about one
            // second in all.
            contentNotDownloadedView.animate()
                    .alpha(0)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            contentNotDownloadedView.setVisibility(GONE);
                            pacientProgressView.setAlpha(0f);
                            pacientProgressView.setVisibility(VISIBLE);
                            pacientProgressView.animate().alpha(1f).setDuration(500).start();
                        }
                    });
        } else {
            contentNotDownloadedView.setVisibility(GONE);
            pacientProgressView.setVisibility(VISIBLE);
        }
        // The chart details and the background are set at once, even while the fade is still
        // running. The background colour is chosen from the chart's current progress.
        pacientProgressView.setDetails(program);
        GradientDrawable drawable = ColorUtils.getBackgroundDrawableForPatientProgress(pacientProgressView.getCurrentProgress());

        containerLayout.setBackgroundDrawable(drawable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Paired with register in onAttachedToWindow, so a detached row receives no bus events and
        // stops its polling.
        BusProvider.getInstance().unregister(this);
        cancelTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void onDownloadEvent(DownloadFileEvent event) {
        // Events for other programs are ignored. setDetails must have run before any event
        // arrives, because program is read here.
        if (event.programId != program.getProgram_id().intValue()) {
            return;
        }
        switch (event.status) {
            // COMPLETED stops polling and recounts only if the finished exercise belongs to this
            // program. IN_PROGRESS starts polling the given download id. Other statuses are
            // ignored.
            case COMPLETED:
                cancelTimer();
                checkIfContentIsDownloaded(event.exerciseId);
                break;
            case IN_PROGRESS:
                queryCurrentDownload(event.downloadId);
                break;
        }
    }

    @Subscribe
    public void onStopListeningForUpdates(StopListeningForUpdates event) {
        cancelTimer();
    }

    private void checkIfContentIsDownloaded(int exerciseId) {
        exerciseList = ProgramManager.getExerciseList(program.getProgram_id());
        if (exerciseList == null || exerciseList.size() == 0) {
            return;
        }
        for (LocalExercise item : exerciseList) {
            if (item.getExercise_id().intValue() == exerciseId) {
                queryContentDownloadedPercentage();
                break;
            }
        }
    }

    /**
     * The percentage uses integer division, so 2 of 3 videos gives 66, and 100 is reached only
     * when every video is flagged. At 100, the status is set, the chart fades in and the program
     * row is updated through the DAO.
     */
    private void queryContentDownloadedPercentage() {
        int exerciseDownloaded = getExercisesDownloaded();
        int percent = exerciseDownloaded * 100 / exerciseList.size();
        contentNotDownloadedView.updateDownloadPercentage(percent);
        if (percent == 100) {
            program.setStatus(ProgramManager.ProgramStatus.DOWNLOADED);
            showProgressChart(true);
            DaoManager.getDaoSession().getLocalProgramDao().update(program);
        } else {
            // Returns the panel to full opacity, since the fade in showProgressChart(true) leaves
            // it at alpha 0.
            contentNotDownloadedView.setAlpha(1f);
        }
    }

    private int getExercisesDownloaded() {
        int downloaded = 0;
        for (LocalExercise item : exerciseList) {
            if (item.getVideo_downloaded()) {
                downloaded++;
            }
        }
        return downloaded;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void queryCurrentDownload(long downloadId) {
        // Any earlier timer is stopped first, so only one download is polled per row at a time.
        cancelTimer();

        timer = new DownloadListenerTimer(this);
        timer.startListeningForUpdates(downloadId);
    }

    @Override
    public void onProgressChanged(final float downloadProgress) {
        // post runs the view update on the UI thread, whatever thread the timer calls from.
        post(new Runnable() {
            @Override
            public void run() {
                int exerciseDownloaded = getExercisesDownloaded();
                // Finished videos plus the fraction of the current one, over the exercise count.
                // With 1 downloaded, progress 0.5 and 4 exercises: (1 + 0.5) / 4 * 100 = 37.5,
                // truncated to 37. The float division avoids integer truncation before the
                // scaling.
                int percentage = (int) ((exerciseDownloaded + downloadProgress) / exerciseList.size() * 100);
                contentNotDownloadedView.updateDownloadPercentage(percentage);
            }
        });
    }
}
