/*
 * Queues exercise videos for download as DownloadVideoFile rows and drives a DownloaderReceiver
 * through broadcasts to start, cancel or check downloads. It maps each video URL to a file in the
 * app's external files directory, which is also how existing downloads are detected and deleted.
 * Program status becomes DOWNLOADED once all of its exercises are flagged as downloaded.
 */
package com.privatix.sophy.app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.privatix.sophy.app.dao.DownloadVideoFile;
import com.privatix.sophy.app.dao.LocalExercise;
import com.privatix.sophy.app.dao.LocalProgram;
import com.privatix.sophy.app.receivers.DownloaderReceiver;

import java.io.File;
import java.util.List;

public class DownloaderUtils {

    /**
     * Only exercises whose local file is missing are queued; those already on disk are flagged and
     * saved. The start broadcast is then sent even if nothing was queued.
     */
    public static void addProgramToDownlod(LocalProgram program) {
        List<LocalExercise> exerciseList = DaoManager.getExerciseListForProgram(program.getProgram_id());
        for (LocalExercise exercise : exerciseList) {
            if (!getLocalVideoFile(exercise.getVideo()).exists()) {
                addExerciseDownloadQueue(exercise);
            } else {
                exercise.setVideo_downloaded(true);
                DaoManager.getDaoSession().getLocalExerciseDao().update(exercise);
            }
        }
        Intent intent = new Intent(AppManager.getContext(), DownloaderReceiver.class);intent.setAction(DownloaderReceiver.ACTION_DOWNLOAD_START);
        AppManager.getContext().sendBroadcast(intent);
    }

    /**
     * The flag starts true, so a program with no exercises is also marked DOWNLOADED; a program
     * with an unfinished exercise is left unchanged, not reset.
     */
    public static void checkIfContentDownloadedForProgram(LocalProgram program) {
        Boolean currentProgramContentDownloaded = true;

        List<LocalExercise> exerciseList = DaoManager.getExerciseListForProgram(program.getProgram_id());
        for (LocalExercise exercise : exerciseList) {
            if (!exercise.getVideo_downloaded()) {
                currentProgramContentDownloaded = false;
            }
        }

        if (currentProgramContentDownloaded) {
            program.setStatus(ProgramManager.ProgramStatus.DOWNLOADED);
            DaoManager.getDaoSession().getLocalProgramDao().update(program);
        }
    }

    /**
     * Adds a DB row in the pending state; no system download is started here.
     */
    private static void addExerciseDownloadQueue(LocalExercise exercise) {
        DownloadVideoFile fileToDownload = new DownloadVideoFile();
        fileToDownload.setExercise_id(exercise.getExercise_id());
        fileToDownload.setVideo_url(exercise.getVideo());
        fileToDownload.setProgram_id(exercise.getProgram_id());
        fileToDownload.setStatus(DownloadManager.STATUS_PENDING);
        DaoManager.getDaoSession().getDownloadVideoFileDao().insert(fileToDownload);
    }

    /**
     * Cancellation goes through the receiver by passing the download id as an extra.
     */
    public static void cancelDownload(long downloadId) {
        Intent intent = new Intent(AppManager.getContext(), DownloaderReceiver.class);
        intent.setAction(DownloaderReceiver.ACTION_DOWNLOAD_DELETE);
        intent.putExtra(DownloaderReceiver.EXTRA_DOWNLOAD_ID, downloadId);
        AppManager.getContext().sendBroadcast(intent);
    }

    /**
     * Does nothing when the file is missing, and the result of delete is ignored.
     */
    public static void deleteFile(String videoPath) {
        File currentLocalFile = getLocalVideoFile(videoPath);
        if (currentLocalFile.exists()) {
            currentLocalFile.delete();
        }
    }

    public static void checkCurrentStatus() {
        Intent intent = new Intent(AppManager.getContext(), DownloaderReceiver.class);
        intent.setAction(DownloaderReceiver.ACTION_DOWNLOAD_CHECK_STATUS);
        AppManager.getContext().sendBroadcast(intent);
    }

    /**
     * The file name comes from the URL's last segment, so two URLs ending in the same name map to
     * the same local file.
     */
    public static File getLocalVideoFile(String url) {
        String localFileName = getVideoFileName(url);
        return new File(AppManager.getContext().getExternalFilesDir(null), localFileName);
    }

    /**
     * Returns null until the file exists, so a null result means the video is not downloaded.
     */
    public static String getLocalVideoPath(String url) {
        File file = getLocalVideoFile(url);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    public static String getVideoFileName(String videoPath) {
        // The substring starts at the last "/" and keeps it, so "videos/clip.mp4" gives
        // "/clip.mp4"; a path with no slash makes lastIndexOf return -1 and substring throw.
        return videoPath.substring(videoPath.lastIndexOf("/"), videoPath.length());
    }

    public static int getDownloadStatus(long downloadId) {
        DownloadManager downloadManager = (DownloadManager) AppManager.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        // The cursor is closed in the finally block, even when the status is returned from inside
        // the try.
        Cursor c = downloadManager.query(query);

        try {
            if (c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            c.close();
        }

        // an unknown download is reported as finished
        return DownloadManager.STATUS_SUCCESSFUL;
    }

    /**
     * Divides twice by 1024 in float, so 5242880 bytes gives 5.0 and 1572864 bytes gives 1.5.
     */
    public static float getSizeInMB(long sizeInBytes) {
        return sizeInBytes / 1024f / 1024;
    }
}
