package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privatix.sophy.app.dao.LocalProgram;
import com.privatix.sophy.app.dao.LocalProgramSession;
import com.privatix.sophy.app.util.DaoManager;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.util.STimeUtils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ProgramManagerTest extends AppTestCase {

    /** A program of weeks x perWeek sessions with sessions at noon (London) that many days ago. */
    private static LocalProgram program(int id, int weeks, int perWeek, int... daysAgo) {
        LocalProgram program = new LocalProgram(null, 1, id, "en", "P" + id, "", "1", perWeek, weeks, null, null, null, 2);
        for (int days : daysAgo) {
            Calendar day = STimeUtils.getCurrentDay();
            day.add(Calendar.DAY_OF_MONTH, -days);
            day.set(Calendar.HOUR_OF_DAY, 12);
            DaoManager.getDaoSession().getLocalProgramSessionDao().insert(new LocalProgramSession(null, null, id, 3, day.getTime(), day.getTime()));
        }
        return program;
    }

    @Test
    public void progressDaysLeftAndLimits() {
        // 4 weeks x 3: three sessions in the week that began with the first one, 6 days ago.
        LocalProgram fullWeek = program(1, 4, 3, 6, 5, 4);
        assertEquals(25, ProgramManager.getCurrentProgress(fullWeek));
        assertEquals(27 - 6, ProgramManager.getTimeLeft(fullWeek));
        assertFalse(ProgramManager.canPerformSessionsForWeek(fullWeek));
        assertTrue(ProgramManager.canPerformNewSessionForDay(fullWeek));

        // A second week began 6 days ago with one session so far, today's.
        LocalProgram today = program(2, 4, 3, 13, 12, 11, 0);
        assertTrue(ProgramManager.canPerformSessionsForWeek(today));
        assertFalse(ProgramManager.canPerformNewSessionForDay(today));

        // Daily programs have only the daily limit.
        assertTrue(ProgramManager.canPerformSessionsForWeek(program(3, 1, 7, 6, 5, 4, 3, 2, 1)));

        // One week that started 10 days ago ended 4 days ago; without sessions nothing is counted.
        assertEquals(-4, ProgramManager.getTimeLeft(program(4, 1, 3, 10)));
        LocalProgram notStarted = program(5, 2, 3);
        assertEquals(-1, ProgramManager.getTimeLeft(notStarted));
        assertEquals(0, ProgramManager.getCurrentProgress(notStarted));
        assertTrue(ProgramManager.canPerformSessionsForWeek(notStarted) && ProgramManager.canPerformNewSessionForDay(notStarted));
    }

    @Test
    public void daysAreCalendarDaysAcrossTheClockChange() throws Exception {
        SimpleDateFormat day = STimeUtils.getSimpleDateFormat();
        // London's clocks go forward on 28 March 2027: those two days last 47 hours.
        assertEquals(2, STimeUtils.getDaysDifference(day, day.parse("2027-03-27"), day.parse("2027-03-29")));
    }
}
