/*
 * Drives the program video download queue through a shadowed DownloadManager. A tap on a program
 * row stores one DAO queue row per video and hands only the head to DownloadManager. Each
 * ACTION_DOWNLOAD_COMPLETE broadcast then either removes the head and enqueues the next video, or,
 * after a failed download or a video stored as a bare path, empties the queue and sets the program
 * status to 0. MyProgramsTest's static helpers sign the patient in, open the list and tap the row.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privatix.sophy.app.dao.DownloadVideoFile;
import com.privatix.sophy.app.dao.LocalExercise;
import com.privatix.sophy.app.util.DaoManager;
import com.privatix.sophy.app.util.ProgramManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Registers DeviceDownloadManager in place of Robolectric's own shadow for every test here.
 */
@Config(shadows = DownloadTest.DeviceDownloadManager.class)
public class DownloadTest extends AppTestCase {

    /** Robolectric's download cursor gives sizes only through getLong; a device's also through getInt. */
    @Implements(DownloadManager.class)
    public static class DeviceDownloadManager extends ShadowDownloadManager {
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // The wrapper leaves the status column as an int. Any other column read with getInt is
            // narrowed from its long value.
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    /**
     * Both fields are built per test instance, after Robolectric has set up the application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

    /**
     * The queue is the DAO table of pending downloads. The tests treat its first row as the
     * running download.
     */
    private List<DownloadVideoFile> queue() {
        return DaoManager.getDaoSession().getDownloadVideoFileDao().loadAll();
    }

    @Test
    public void aTapDownloadsTheProgramsVideosOneByOne() throws Exception {
        signIn("anna@example.com", "anna1234");
        ListView list = MyProgramsTest.openMyPrograms(2);
        MyProgramsTest.tap(list, 1);
        // The tap moves program 101 from its seeded status to 1, builds three queue rows and
        // starts only one request.
        assertEquals(1, ProgramManager.getLocalProgram(101).getStatus().intValue());
        assertEquals(3, queue().size());
        ShadowDownloadManager shadow = shadowOf(downloads);
        assertEquals(1, shadow.getRequestCount());

        // The row shows the running download's share of the program's three videos.
        View row = list.getChildAt(1);
        // Looks up the percentage text of the download progress block inside the program's row.
        TextView percentage = row.findViewById(R.id.contentNotDownloadedView).findViewById(R.id.progressTextView);
        long first = queue().get(0).getDownload_id();
        shadowOf(shadow.getRequest(first)).setTotalSize(100);
        shadowOf(shadow.getRequest(first)).setBytesSoFar(50);
        // Half of the first of three videos is 0.5 / 3 = 16.67 percent, shown as "16%", so the
        // fraction is truncated. waitFor is needed because the row refreshes on the looper.
        waitFor(() -> percentage.getText().toString().equals("16%"));

        // Each pass completes the current head. The head row goes away and the next video is
        // requested, so requests total 2, 3 and then stay at 3, as there is no fourth video.
        for (int done = 1; done <= 3; done++) {
            long id = queue().get(0).getDownload_id();
            shadowOf(shadow.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The app learns of a finished download only through this broadcast, and runs its
            // receiver once the looper idles.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3 - done, queue().size());
            assertEquals(Math.min(done + 1, 3), shadow.getRequestCount());
        }
        for (LocalExercise exercise : ProgramManager.getExerciseList(101)) {
            assertEquals(true, exercise.getVideo_downloaded());
        }
        // After the third completion every exercise is marked downloaded and the program status
        // becomes 2.
        assertEquals(2, ProgramManager.getLocalProgram(101).getStatus().intValue());
        // A further idle lets the row switch from the download block to the patient's progress
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.pacientProgressView).getVisibility());
    }

    @Test
    public void aBadVideoUrlFailsTheWholeProgram() throws Exception {
        signIn("anna@example.com", "anna1234");
        ListView list = MyProgramsTest.openMyPrograms(2);
        // The second exercise's video is replaced by a bare path and saved, so the app meets it
        // only when it reaches that video after the first download.
        LocalExercise second = ProgramManager.getExerciseList(101).get(1);
        second.setVideo("/media/lunge.mp4");
        DaoManager.getDaoSession().getLocalExerciseDao().update(second);
        MyProgramsTest.tap(list, 1);
        long first = queue().get(0).getDownload_id();
        shadowOf(shadowOf(downloads).getRequest(first)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first));
        shadowOf(Looper.getMainLooper()).idle();
        // Completing the first download while the next URL is a bare path drops all three queue
        // rows, resets the status to 0 and shows the server_error toast.
        assertEquals(0, queue().size());
        assertEquals(0, ProgramManager.getLocalProgram(101).getStatus().intValue());
        assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
    }

    /** A download that ends without success marks no video and fails the program. */
    @Test
    public void aFailedDownloadFailsTheWholeProgram() throws Exception {
        signIn("anna@example.com", "anna1234");
        MyProgramsTest.tap(MyProgramsTest.openMyPrograms(2), 1);
        long first = queue().get(0).getDownload_id();
        // The head request is reported as failed instead of successful, and the same completion
        // broadcast follows.
        shadowOf(shadowOf(downloads).getRequest(first)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, ProgramManager.getExerciseList(101).get(0).getVideo_downloaded());
        assertEquals(0, queue().size());
        assertEquals(0, ProgramManager.getLocalProgram(101).getStatus().intValue());
    }
}
