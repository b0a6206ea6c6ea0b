/*
 * Holds a single static DAO session for the local "sophy" database and wraps the queries the app
 * uses for measurements and exercises.
 */
package com.privatix.sophy.app.util;

import android.content.Context;

import com.privatix.sophy.app.dao.DaoMaster;
import com.privatix.sophy.app.dao.DaoSession;
import com.privatix.sophy.app.dao.LocalExercise;
import com.privatix.sophy.app.dao.LocalExerciseDao;
import com.privatix.sophy.app.dao.Measurement;
import com.privatix.sophy.app.dao.MeasurementDao;

import java.util.Calendar;
import java.util.List;

public class DaoManager {

    private static final String DB_NAME = "sophy";
    private static DaoSession daoSession;

    private DaoManager() {
        //private constructor
    }

    /**
     * Opens a writable database through the application context; each call builds a new session
     * that replaces the earlier one.
     */
    public static void init(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    /**
     * Every query helper goes through this method, so any query made before init fails with
     * IllegalStateException.
     */
    public static DaoSession getDaoSession() {
        if (daoSession == null) {
            throw new IllegalStateException("Not initialized");
        } else {
            return daoSession;
        }
    }

    /**
     * Returns measurements with the newest first.
     */
    public static List<Measurement> getMeasurementList() {
        return getDaoSession().getMeasurementDao().queryBuilder().orderDesc(MeasurementDao.Properties.Date).list();
    }

    /**
     * Timestamps the measurement with the current time, so callers pass only the two angles.
     */
    public static void addMeasurement(int minimumAngle, int maximumAngle) {
        Measurement measurement = new Measurement();
        measurement.setDate(Calendar.getInstance().getTime());
        measurement.setMinimum_angle(minimumAngle);
        measurement.setMaximum_angle(maximumAngle);
        getDaoSession().getMeasurementDao().insert(measurement);
    }

    /**
     * Filters by program id with no ordering, so the order of the returned exercises is whatever
     * the database gives.
     */
    public static List<LocalExercise> getExerciseListForProgram(int programId) {
        return getDaoSession().getLocalExerciseDao().queryBuilder()
                .where(LocalExerciseDao.Properties.Program_id.eq(programId)).list();
    }
}
