/*
 * Works through queued exercise video downloads, stored as DownloadVideoFile rows, using the
 * system DownloadManager. Start and check broadcasts, and each completion broadcast, call
 * queryDownloadsStatus, which enqueues the first pending row or, if no row is pending, resets each
 * program still marked DOWNLOADING to NOT_DOWNLOADED. Completions are matched to rows by system
 * download id. Success flags the exercise video as downloaded and removes the row; failure removes
 * the program's unfinished rows and marks the program NOT_DOWNLOADED. Progress, completion and
 * failure are posted as events on the shared bus.
 */
package com.privatix.sophy.app.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.privatix.sophy.app.dao.DownloadVideoFile;
import com.privatix.sophy.app.dao.DownloadVideoFileDao;
import com.privatix.sophy.app.dao.LocalExercise;
import com.privatix.sophy.app.dao.LocalProgram;
import com.privatix.sophy.app.dao.LocalProgramDao;
import com.privatix.sophy.app.event.DownloadFailedEvent;
import com.privatix.sophy.app.event.DownloadFileEvent;
import com.privatix.sophy.app.util.AppManager;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.DaoManager;
import com.privatix.sophy.app.util.DownloaderUtils;
import com.privatix.sophy.app.util.ProgramManager;

import java.util.List;

public class DownloaderReceiver extends BroadcastReceiver {
    /**
     * Custom action names, handled in onReceive alongside the system completion broadcast.
     */
    public static final String ACTION_DOWNLOAD_CHECK_STATUS = "checkDownloadStatus";
    public static final String ACTION_DOWNLOAD_START = "startDownload";
    public static final String ACTION_DOWNLOAD_DELETE = "deleteDownload";
    public static final String EXTRA_DOWNLOAD_ID = "downloadId";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each action is tested on its own; the start and check-status actions both just advance
        // the queue.
        String action = intent.getAction();

        if (ACTION_DOWNLOAD_START.equals(action)) {
            queryDownloadsStatus();
        }

        if (ACTION_DOWNLOAD_CHECK_STATUS.equals(action)) {
            queryDownloadsStatus();
        }

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // This system id equals the Download_id that startDownload saved on the row, which is
            // how the finished file is found.
            long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
            List<DownloadVideoFile> downloads = DaoManager.getDaoSession()
                    .getDownloadVideoFileDao().queryBuilder()
                    .where(DownloadVideoFileDao.Properties.Download_id.eq(downloadId))
                    .list();

            if (downloads.size() > 0) {
                // A successful download marks the video downloaded, and the row is then deleted
                // so it leaves the queue; any other end fails the whole program.
                DownloadVideoFile videoFile = downloads.get(0);
                // Any status other than successful counts as failure here; returning skips the
                // queue advance below, because handleFailedDownload already advances it.
                if (DownloaderUtils.getDownloadStatus(downloadId) != DownloadManager.STATUS_SUCCESSFUL) {
                    handleFailedDownload(videoFile.getProgram_id());
                    return;
                }
                updateVideoDownloadStatus(videoFile.getExercise_id(), true);
                // Deleting the row after the update keeps it from being matched again.
                DaoManager.getDaoSession().getDownloadVideoFileDao().delete(videoFile);
            }

            // This also runs when no row matches the id, so the queue still advances.
            queryDownloadsStatus();
        }
    }

    /**
     * Looks the exercise up by exercise id alone; if none is found, nothing is saved and no event
     * is posted.
     */
    private void updateVideoDownloadStatus(int exercise_id, boolean status) {
        LocalExercise exercise = ProgramManager.getExercise(exercise_id);

        if (exercise != null) {
            exercise.setVideo_downloaded(status);
            DaoManager.getDaoSession().getLocalExerciseDao().update(exercise);

            BusProvider.getInstance().post(new DownloadFileEvent(DownloadFileEvent.DownloadStatus.COMPLETED, exercise.getProgram_id().intValue(), exercise.getExercise_id().intValue()));
        }
    }

    /**
     * Deletes the running row once the system reports it as successful or failed, then advances
     * the queue; with no running row it advances straight away. Only the first running row is
     * checked.
     */
    private void checkDownloadsStatus() {
        DownloadVideoFile downloadVideoFile = getCurrentDownloadingFile();

        if (downloadVideoFile != null) {
            int downloadStatus = DownloaderUtils.getDownloadStatus(downloadVideoFile.getDownload_id());
            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL || downloadStatus == DownloadManager.STATUS_FAILED) {
                DaoManager.getDaoSession().getDownloadVideoFileDao().delete(downloadVideoFile);
                queryDownloadsStatus();
            }
        } else {
            queryDownloadsStatus();
        }
    }

    /**
     * Returns the first row whose stored status is STATUS_RUNNING, or null; within this receiver,
     * rows reach that status only in startDownload.
     */
    private DownloadVideoFile getCurrentDownloadingFile() {
        // status 2: downloading
        List<DownloadVideoFile> downloadVideoList = DaoManager.getDaoSession()
                .getDownloadVideoFileDao().queryBuilder()
                .where(DownloadVideoFileDao.Properties.Status.eq(DownloadManager.STATUS_RUNNING))
                .list();

        if (downloadVideoList.size() > 0) {
            return downloadVideoList.get(0);
        }
        return null;
    }

    /**
     * Starts only the first pending row in query order; that download's completion broadcast calls
     * back here for the next one.
     */
    private void queryDownloadsStatus() {
        // status 1: pending
        List<DownloadVideoFile> downloadVideoList = DaoManager.getDaoSession()
                .getDownloadVideoFileDao().queryBuilder()
                .where(DownloadVideoFileDao.Properties.Status.eq(DownloadManager.STATUS_PENDING))
                .list();

        if (downloadVideoList.size() > 0) {
            DownloadVideoFile downloadVideoFile = downloadVideoList.get(0);
            startDownload(downloadVideoFile);
        } else {
            // With no pending rows left, each program marked DOWNLOADING is set to NOT_DOWNLOADED
            // and saved in a single transaction.
            List<LocalProgram> programList = DaoManager.getDaoSession()
                    .getLocalProgramDao().queryBuilder()
                    .where(LocalProgramDao.Properties.Status.eq(ProgramManager.ProgramStatus.DOWNLOADING))
                    .list();

            for (LocalProgram program : programList) {
                program.setStatus(ProgramManager.ProgramStatus.NOT_DOWNLOADED);
            }

            DaoManager.getDaoSession()
                    .getLocalProgramDao()
                    .updateInTx(programList);
        }
    }

    /**
     * Lists every row currently marked running, whereas getCurrentDownloadingFile returns only the
     * first.
     */
    public List<DownloadVideoFile> getRunningDownloads() {
        return DaoManager.getDaoSession()
                .getDownloadVideoFileDao().queryBuilder()
                .where(DownloadVideoFileDao.Properties.Status.eq(DownloadManager.STATUS_RUNNING))
                .list();
    }

    private void handleFailedDownload(int program_id) {
        // The program must exist locally, because its status is set below without a null check.
        LocalProgram program = ProgramManager.getLocalProgram(program_id);

        // All of this program's rows not marked STATUS_SUCCESSFUL, whether pending or running, are
        // deleted together, so its remaining videos are never started; rows of other programs stay
        // queued.
        List<DownloadVideoFile> videosToDelete = DaoManager.getDaoSession()
                .getDownloadVideoFileDao().queryBuilder()
                .where(DownloadVideoFileDao.Properties.Status.notEq(DownloadManager.STATUS_SUCCESSFUL),
                        DownloadVideoFileDao.Properties.Program_id.eq(program_id))
                .list();

        DaoManager.getDaoSession().getDownloadVideoFileDao().deleteInTx(videosToDelete);

        program.setStatus(ProgramManager.ProgramStatus.NOT_DOWNLOADED);
        DaoManager.getDaoSession().getLocalProgramDao().update(program);

        // The failure is posted before the next queued download starts.
        BusProvider.getInstance().post(new DownloadFailedEvent(program_id));
        // Start next download
        queryDownloadsStatus();
    }

    private void startDownload(DownloadVideoFile downloadVideoFile) {
        // An empty or malformed URL fails the whole program before anything is enqueued; a row
        // with a blank video_url, for example, takes this path.
        if (TextUtils.isEmpty(downloadVideoFile.getVideo_url()) || !URLUtil.isValidUrl(downloadVideoFile.getVideo_url())) {
            handleFailedDownload(downloadVideoFile.getProgram_id());
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadVideoFile.getVideo_url()));
        // Saves into the app's external files directory, using a file name DownloaderUtils derives
        // from the URL; the null type places the file at that directory's root.
        request.setDestinationInExternalFilesDir(AppManager.getContext(), null, DownloaderUtils.getVideoFileName(downloadVideoFile.getVideo_url()));
        DownloadManager downloadManager = (DownloadManager) AppManager.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the system id that the later completion broadcast carries.
        long downloadId = downloadManager.enqueue(request);

        downloadVideoFile.setDownload_id(downloadId);
        // Marking the row running takes it out of the pending query, so the next
        // queryDownloadsStatus call picks a different row.
        downloadVideoFile.setStatus(DownloadManager.STATUS_RUNNING);
        DaoManager.getDaoSession().getDownloadVideoFileDao().update(downloadVideoFile);
        // This IN_PROGRESS event carries the system download id in the position where the
        // COMPLETED event carries the exercise id.
        BusProvider.getInstance().post(new DownloadFileEvent(DownloadFileEvent.DownloadStatus.IN_PROGRESS, downloadVideoFile.getProgram_id().intValue(), downloadId));
    }

}
