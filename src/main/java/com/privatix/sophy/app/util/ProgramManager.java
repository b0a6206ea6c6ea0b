/*
 * Mirrors programs fetched from the server into the local database and answers the schedule
 * questions the app asks about them. A downloaded program goes through manageDownloadedProgram.
 * That call either inserts the program with its exercises, sessions and therapist account, or
 * refreshes the stored row and replaces its exercise and session rows. Lookups match the server
 * program, exercise or account id columns rather than local keys. List queries are narrowed to the
 * current patient and country code. Progress, days left and the daily and weekly session limits
 * are all derived from the program's stored session rows.
 */
package com.privatix.sophy.app.util;

import com.privatix.sophy.app.dao.LocalAccount;
import com.privatix.sophy.app.dao.LocalAccountDao;
import com.privatix.sophy.app.dao.LocalExercise;
import com.privatix.sophy.app.dao.LocalExerciseDao;
import com.privatix.sophy.app.dao.LocalProgram;
import com.privatix.sophy.app.dao.LocalProgramDao;
import com.privatix.sophy.app.dao.LocalProgramSession;
import com.privatix.sophy.app.dao.LocalProgramSessionDao;
import com.privatix.sophy.app.model.Exercise;
import com.privatix.sophy.app.model.Program;
import com.privatix.sophy.app.model.ProgramSession;
import com.privatix.sophy.app.model.TherapistAccount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProgramManager {

    /**
     * Status codes stored on a local program; insertProgram sets NOT_DOWNLOADED, and updateProgram
     * leaves the stored status as it is.
     */
    public static class ProgramStatus {
        public static final int NOT_DOWNLOADED = 0;
        public static final int DOWNLOADING = 1;
        public static final int DOWNLOADED = 2;
    }

    /**
     * Upserts by server program id: an existing row is refreshed, otherwise a new one is created.
     * Both paths share one full date-time formatter in the app time zone to parse the server
     * timestamps.
     */
    public static void manageDownloadedProgram(Program program) {
        SimpleDateFormat sdf = STimeUtils.getDefaultDateFormat();
        if (ProgramManager.programExists(program.id)) {
            ProgramManager.updateProgram(sdf, program);
        } else {
            ProgramManager.insertProgram(sdf, program);
        }
    }

    /**
     * Requires a stored row for program.id, because getLocalProgram fails on an empty result.
     * Exercises, sessions and the account are resynced only when the server sends at least one
     * exercise, so a null or empty exercise list leaves all three as stored.
     */
    public static void updateProgram(SimpleDateFormat defaultFormat, Program program) {
        LocalProgram localProgram = getLocalProgram(program.id);

        Date modifiedAt;
        try {
            modifiedAt = defaultFormat.parse(program.updated_at);
            // Fields are rewritten only when the server copy is newer or the country changed.
            // Example: stored date earlier than the parsed updated_at means overwrite; equal dates
            // with the same country code skip the write. Storing the current country code keeps
            // the row visible in the country-filtered lists.
            if (modifiedAt.after(localProgram.getDate_modified()) || !localProgram.getCountry_code().equals(AppManager.getCountryCode())) {
                localProgram.setCountry_code(AppManager.getCountryCode());
                localProgram.setName(program.name);
                localProgram.setGoal(program.goal);
                localProgram.setFrequency(program.frequency);
                localProgram.setDuration(program.duration);
                localProgram.setDate_modified(modifiedAt);
                // A null account clears the link, so getTherapystId passes over this program.
                if (program.account == null) {
                    localProgram.setAccount_id(null);
                } else {
                    localProgram.setAccount_id(program.account.id);
                }
                DaoManager.getDaoSession().getLocalProgramDao().update(localProgram);

            }
        } catch (ParseException e) {
            // An unparsable updated_at leaves the stored fields untouched, but the exercise sync
            // below still runs.
            e.printStackTrace();
        }
        List<Exercise> exercises = program.exercises;
        if (exercises != null && exercises.size() != 0) {
            List<LocalExercise> localExercises = getExerciseList(program.id);
            // Only videos of exercises the server dropped are deleted from disk. Files of kept
            // exercises stay, although their rows are recreated below with video_downloaded false.
            for (LocalExercise lEx : localExercises) {
                if (!exerciseIsInList(lEx, exercises)) {
                    DownloaderUtils.deleteFile(lEx.getVideo());
                }
            }

            // All old rows are removed in one transaction before the fresh ones are inserted, so
            // dropped exercises disappear and kept ones take the server's current data.
            DaoManager.getDaoSession().getLocalExerciseDao().deleteInTx(localExercises);
            insertExercises(defaultFormat, program);

            insertProgramSessions(defaultFormat, program);
            insertTherapistAccount(program);

        }
    }

    /**
     * Matches on the server exercise id only, scanning the whole list on each call.
     */
    private static boolean exerciseIsInList(LocalExercise localExercise, List<Exercise> exerciseList) {
        boolean ifFound = false;
        for (Exercise ex : exerciseList) {
            if (localExercise.getExercise_id().intValue() == ex.id) {
                ifFound = true;
                break;
            }
        }
        return ifFound;
    }

    /**
     * When buildLocalProgram yields null nothing is stored, including exercises, sessions and the
     * account.
     */
    public static void insertProgram(SimpleDateFormat defaultFormat, Program program) {
        LocalProgram localProgram = Program.buildLocalProgram(defaultFormat, program);
        if (localProgram == null) {
            return;
        }
        localProgram.setStatus(ProgramStatus.NOT_DOWNLOADED);
        DaoManager.getDaoSession().getLocalProgramDao().insert(localProgram);
        insertExercises(defaultFormat, program);

        insertProgramSessions(defaultFormat, program);

        insertTherapistAccount(program);
    }

    /**
     * Upserts by server account id. On update, the rebuilt row takes the existing local primary
     * key, which makes the DAO update overwrite that row.
     */
    public static void insertTherapistAccount(Program program) {
        if (program.account != null) {
            LocalAccount localAccount = getAccount(program.account.id);
            if (localAccount != null) {
                LocalAccount localAccountFromServer = TherapistAccount.buildLocalAccount(program.account);
                localAccountFromServer.setId(localAccount.getId());
                DaoManager.getDaoSession().getLocalAccountDao().update(localAccountFromServer);
            } else {
                DaoManager.getDaoSession().getLocalAccountDao().insert(TherapistAccount.buildLocalAccount(program.account));
            }
        }
    }

    /**
     * Deletes the first program row with this server id, plus every exercise and session row for
     * it; the linked account row is kept.
     */
    public static void deleteProgram(int programId) {
        List<LocalProgram> localPrograms = DaoManager.getDaoSession().getLocalProgramDao()
                .queryBuilder()
                .where(LocalProgramDao.Properties.Program_id.eq(programId))
                .list();
        if (localPrograms.size() > 0) {
            DaoManager.getDaoSession().getLocalProgramDao().delete(localPrograms.get(0));
        }
        DaoManager.getDaoSession().getLocalExerciseDao().deleteInTx(getExerciseList(programId));
        DaoManager.getDaoSession().getLocalProgramSessionDao().deleteInTx(getProgramSessions(programId));
    }

    /**
     * Builds every row first and inserts them in one transaction; a null or empty exercise list
     * inserts nothing. Each row starts as not downloaded.
     */
    private static void insertExercises(SimpleDateFormat defaultFormat, Program program) {
        List<LocalExercise> localExercises = new ArrayList<>();
        if (program.exercises != null && program.exercises.size() != 0) {
            for (Exercise exercise : program.exercises) {
                LocalExercise localExercise = Exercise.buildLocalExercise(defaultFormat, program.id, exercise);
                localExercise.setVideo_downloaded(false);
                localExercises.add(localExercise);
            }
            DaoManager.getDaoSession().getLocalExerciseDao().insertInTx(localExercises);
        }
    }

    /**
     * Replaces rather than appends: the program's existing session rows are removed before the
     * server's sessions are inserted. program.sessions must be non-null, since the loop reads it
     * directly.
     */
    private static void insertProgramSessions(SimpleDateFormat defaultFormat, Program program) {

        DaoManager.getDaoSession().getLocalProgramSessionDao()
                .deleteInTx(getProgramSessions(program.id));

        List<LocalProgramSession> localSessions = new ArrayList<>();
        for (ProgramSession session : program.sessions) {
            localSessions.add(ProgramSession.buildLocalProgramSession(defaultFormat, session));
        }

        DaoManager.getDaoSession().getLocalProgramSessionDao().insertInTx(localSessions);
    }

    /**
     * Precondition: a row for programId must exist, because get(0) on an empty result throws
     * IndexOutOfBoundsException. With several matches, the first returned row wins.
     */
    public static LocalProgram getLocalProgram(long programId) {
        return DaoManager.getDaoSession().getLocalProgramDao()
                .queryBuilder()
                .where(LocalProgramDao.Properties.Program_id.eq(programId))
                .list()
                .get(0);
    }

    public static boolean programExists(long programId) {
        return (DaoManager.getDaoSession().getLocalProgramDao()
                .queryBuilder()
                .where(LocalProgramDao.Properties.Program_id.eq(programId))
                .list().size() > 0);
    }

    public static boolean accountExists(int accountId) {
        return (DaoManager.getDaoSession().getLocalAccountDao()
                .queryBuilder()
                .where(LocalAccountDao.Properties.Account_id.eq(accountId))
                .list().size() > 0);
    }

    /**
     * Returns the first row with this server account id, or null when there is none;
     * insertTherapistAccount relies on that null to choose an insert.
     */
    public static LocalAccount getAccount(int accountId) {
        List<LocalAccount> localAccounts = DaoManager.getDaoSession().getLocalAccountDao()
                .queryBuilder()
                .where(LocalAccountDao.Properties.Account_id.eq(accountId))
                .list();
        if (localAccounts.size() > 0) {
            return localAccounts.get(0);
        }

        return null;
    }

    /**
     * Returns the account id of the newest program for the current patient and country that has
     * one, or -1 when none do. Example: the newest program has a null account and the next has 7,
     * so the result is 7.
     */
    public static int getTherapystId() {
        int patientId = AppManager.getPatient().id;
        List<LocalProgram> localPrograms =
                DaoManager.getDaoSession().getLocalProgramDao()
                        .queryBuilder()
                        .where(LocalProgramDao.Properties.Patient_id.eq(patientId),
                                LocalProgramDao.Properties.Country_code.eq(AppManager.getCountryCode()))
                        .orderDesc(LocalProgramDao.Properties.Date_created)
                        .list();
        for (LocalProgram program : localPrograms) {
            if (program.getAccount_id() != null) {
                return program.getAccount_id();
            }
        }
        return -1;
    }

    /**
     * Uses the same patient and country filter and newest-first order as getTherapystId. Before
     * returning, each program is passed to DownloaderUtils for the download check.
     */
    public static List<LocalProgram> getLocalProgramList() {
        int patientId = AppManager.getPatient().id;
        List<LocalProgram> localPrograms =
                DaoManager.getDaoSession().getLocalProgramDao()
                        .queryBuilder()
                        .where(LocalProgramDao.Properties.Patient_id.eq(patientId),
                                LocalProgramDao.Properties.Country_code.eq(AppManager.getCountryCode()))
                        .orderDesc(LocalProgramDao.Properties.Date_created)
                        .list();
        for (LocalProgram program : localPrograms) {
            DownloaderUtils.checkIfContentDownloadedForProgram(program);
        }

        return localPrograms;
    }

    public static List<LocalExercise> getExerciseList(int programId) {
        return DaoManager.getDaoSession().getLocalExerciseDao()
                .queryBuilder()
                .where(LocalExerciseDao.Properties.Program_id.eq(programId))
                .list();
    }

    /**
     * Throws when no exercise has this id, because get(0) is called on the result list directly.
     */
    public static LocalExercise getExercise(int exerciseId) {
        return DaoManager.getDaoSession().getLocalExerciseDao()
                .queryBuilder()
                .where(LocalExerciseDao.Properties.Exercise_id.eq(exerciseId))
                .list().get(0);
    }

    /**
     * Ordered oldest first. getTimeLeft reads index 0 as the first session, and
     * canPerformNewSessionForDay reads the last index as the latest.
     */
    public static List<LocalProgramSession> getProgramSessions(int programId) {
        return DaoManager.getDaoSession().getLocalProgramSessionDao()
                .queryBuilder()
                .where(LocalProgramSessionDao.Properties.Program_id.eq(programId))
                .orderAsc(LocalProgramSessionDao.Properties.Date_created)
                .list();
    }

    /**
     * Sessions created at or after from, in no set order; canPerformSessionsForWeek uses only
     * their count.
     */
    public static List<LocalProgramSession> getProgramSessions(int programId, Date from) {
        return DaoManager.getDaoSession().getLocalProgramSessionDao()
                .queryBuilder()
                .where(LocalProgramSessionDao.Properties.Program_id.eq(programId),
                        LocalProgramSessionDao.Properties.Date_created.ge(from)
                )
                .list();
    }

    /**
     * Deletes each exercise's local video file first, because the file names come from exercise
     * rows that are removed below. It then clears the download, measurement, program, exercise and
     * account tables.
     */
    public static void deleteUserHistory() {
        List<LocalExercise> localExercises = DaoManager.getDaoSession().getLocalExerciseDao().loadAll();
        for (LocalExercise localExercise : localExercises) {
            DownloaderUtils.getLocalVideoFile(localExercise.getVideo()).delete();
        }

        DaoManager.getDaoSession().getDownloadVideoFileDao().deleteAll();
        DaoManager.getDaoSession().getMeasurementDao().deleteAll();
        DaoManager.getDaoSession().getLocalProgramDao().deleteAll();
        DaoManager.getDaoSession().getLocalExerciseDao().deleteAll();
        DaoManager.getDaoSession().getLocalAccountDao().deleteAll();
    }


    /**
     * Clears the exercise, program and session tables but leaves accounts, measurements and video
     * files.
     */
    public static void deletePrograms() {
        DaoManager.getDaoSession().getLocalExerciseDao().deleteAll();
        DaoManager.getDaoSession().getLocalProgramDao().deleteAll();
        DaoManager.getDaoSession().getLocalProgramSessionDao().deleteAll();
    }

    /**
     * Sessions done as a percentage of duration × frequency, truncated toward zero. Example: 4
     * weeks at 3 per week gives 12, so 5 sessions give 5/12 × 100 = 41.67, which becomes 41. A
     * zero total divides by zero in float; the int cast then gives Integer.MAX_VALUE, or 0 when
     * there are also no sessions.
     */
    public static int getCurrentProgress(LocalProgram localProgram) {
        List<LocalProgramSession> sessions = getProgramSessions(localProgram.getProgram_id().intValue());
        int currentProgress = (int) (((float) sessions.size() / (float) getProgramTotalProgress(localProgram.getDuration(), localProgram.getFrequency())) * 100);
        return currentProgress;
    }

    /**
     * Days from today to the program's end, where the end is the first session's day plus
     * getProgramDurationInDays. Example: 2 weeks gives 13 days, so a first session on the 1st ends
     * on the 14th, and on the 10th this returns 4. Returns -1 before any session exists, and goes
     * negative once the end has passed.
     */
    public static int getTimeLeft(LocalProgram localProgram) {
        List<LocalProgramSession> sessions = getProgramSessions(localProgram.getProgram_id().intValue());
        if (sessions == null || sessions.size() == 0) {
            return -1;
        }

        Date dateCreated = sessions.get(0).getDate_created();

        // The calendar is kept only for the app time zone; setTime replaces its instant with the
        // first session's date.
        Calendar endDate = STimeUtils.getCurrentDay();
        endDate.setTime(dateCreated);
        endDate.add(Calendar.DAY_OF_MONTH, getProgramDurationInDays(localProgram.getDuration()));

        int daysLeft = STimeUtils.getDaysDifference(STimeUtils.getSimpleDateFormat(), STimeUtils.getCurrentDay().getTime(), endDate.getTime());
        return daysLeft;
    }

    /**
     * Allows at most one session per calendar day in the app time zone: true when there are no
     * sessions, or when today's date is strictly after the latest session's date.
     */
    public static boolean canPerformNewSessionForDay(LocalProgram localProgram) {
        List<LocalProgramSession> sessions = getProgramSessions(localProgram.getProgram_id().intValue());
        if (sessions == null || sessions.size() == 0) {
            return true;
        }
        Calendar startCalendar = STimeUtils.getCurrentDay();
        Calendar endCalendar = STimeUtils.getCurrentDay();
        LocalProgramSession session = sessions.get(sessions.size() - 1);

        startCalendar.setTime(session.getDate_created());
        SimpleDateFormat simpleDateFormat = STimeUtils.getSimpleDateFormat();
        try {
            // Formatting and re-parsing with the date-only format truncates both instants to
            // midnight, so the comparison is by day, not time. If parsing fails, the untruncated
            // times are compared instead.
            startCalendar.setTime(simpleDateFormat.parse(simpleDateFormat.format(startCalendar.getTime())));
            endCalendar.setTime(simpleDateFormat.parse(simpleDateFormat.format(endCalendar.getTime())));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (endCalendar.compareTo(startCalendar) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Caps sessions per 7-day window at the program's frequency. A program with no sessions yet,
     * or one whose frequency equals the days in a week, is never capped. Example: frequency 3 with
     * 2 sessions in the current window gives true, with 3 gives false. A parse failure returns
     * false.
     */
    public static boolean canPerformSessionsForWeek(LocalProgram localProgram) {
        List<LocalProgramSession> sessions = getProgramSessions(localProgram.getProgram_id().intValue());
        SimpleDateFormat simpleDateFormat = STimeUtils.getSimpleDateFormat();

        if (sessions == null || sessions.size() == 0) {
            return true;
        }

        if (localProgram.getFrequency() == AppConstants.WEEK_DAYS) {
            return true;
        }

        LocalProgramSession firstSession = sessions.get(0);

        Calendar currentDay = STimeUtils.getCurrentDay();

        // Windows are 7-day blocks aligned to the first session's day. Example: first session 10
        // days ago gives 3, so the window starts 3 days ago.
        int difference = STimeUtils.getDaysDifference(simpleDateFormat, firstSession.getDate_created(), currentDay.getTime()) % AppConstants.WEEK_DAYS;

        // Moves today back to the window's first day; the query below then counts sessions from
        // that day's midnight onward.
        currentDay.add(Calendar.DAY_OF_MONTH, -difference);

        try {
            List<LocalProgramSession> currentWeekSessions = getProgramSessions(localProgram.getProgram_id().intValue(),
                    simpleDateFormat.parse(simpleDateFormat.format(currentDay.getTime()))
            );
            if (currentWeekSessions.size() < localProgram.getFrequency()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Minus one because the start day counts as day one: with WEEK_DAYS of 7, 4 weeks gives 27
     * days added to the first session's date, spanning 28 calendar days inclusive.
     */
    public static int getProgramDurationInDays(int durationInWeeks) {
        return durationInWeeks * AppConstants.WEEK_DAYS - 1;
    }

    /**
     * Planned session count, e.g. 4 weeks × 3 per week = 12.
     */
    public static int getProgramTotalProgress(int duration, int frequency) {
        return duration * frequency;
    }

}
