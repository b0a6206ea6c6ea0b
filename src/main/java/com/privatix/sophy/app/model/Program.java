/*
 * Represents a treatment program as received from the server, with its therapist account,
 * exercises and sessions, and converts its own scalar fields into a LocalProgram row. The
 * conversion reads the current patient and country code from AppManager, so it depends on a
 * patient being loaded. The exercise and session lists are not copied by buildLocalProgram.
 */
package com.privatix.sophy.app.model;

import com.privatix.sophy.app.dao.LocalProgram;
import com.privatix.sophy.app.util.AppManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class Program {
    public int id;
    public int patient_id;
    public String name;
    public String description;
    public String goal;
    public int frequency;
    public int duration;
    public String duration_text;
    public String frequency_text;

    public TherapistAccount account;

    public List<Exercise> exercises;

    public List<ProgramSession> sessions;

    public String created_at;
    public String updated_at;

    public static LocalProgram buildLocalProgram(SimpleDateFormat sdf, Program program) {

        // Returns null when no patient is loaded, because the row's patient id comes from the
        // current patient; callers must handle a null result.
        if (AppManager.getPatient() == null) {
            return null;
        }

        LocalProgram localProgram = new LocalProgram();

        localProgram.setPatient_id(AppManager.getPatient().id);
        localProgram.setProgram_id(program.id);

        // The country code comes from the app's current setting, not from the program payload.
        localProgram.setCountry_code(AppManager.getCountryCode());

        localProgram.setName(program.name);
        localProgram.setDescription(program.description);
        localProgram.setGoal(program.goal);
        localProgram.setFrequency(program.frequency);
        localProgram.setDuration(program.duration);

        // The account id stays unset when the program has no therapist account.
        if (program.account != null) {
            localProgram.setAccount_id(program.account.id);
        }
        // A parse failure on created_at also skips the modified date, and the row is returned
        // anyway.
        try {
            localProgram.setDate_created(sdf.parse(program.created_at));
            localProgram.setDate_modified(sdf.parse(program.updated_at));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return localProgram;
    }
}
