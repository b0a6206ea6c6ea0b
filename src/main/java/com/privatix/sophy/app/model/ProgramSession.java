/*
 * Records one session of a program with its reported pain level, and copies it into a
 * LocalProgramSession row that is linked to its program by program_id.
 */
package com.privatix.sophy.app.model;

import com.privatix.sophy.app.dao.LocalProgramSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ProgramSession {
    public int id;
    public int program_id; // Link to the Program
    public int pain_level;
    public String created_at;
    public String updated_at;

    /**
     * The session's own id becomes session_id; the date strings are parsed with the formatter the
     * caller passes in.
     */
    public static LocalProgramSession buildLocalProgramSession(SimpleDateFormat sdf, ProgramSession program_session) {

        LocalProgramSession localSession = new LocalProgramSession();

        localSession.setSession_id(program_session.id);
        localSession.setProgram_id(program_session.program_id);

        localSession.setPain_level(program_session.pain_level);

        // If created_at fails to parse, the modified date is also skipped, and the row keeps
        // neither date.
        try {
            localSession.setDate_created(sdf.parse(program_session.created_at));
            localSession.setDate_modified(sdf.parse(program_session.updated_at));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localSession;
    }
}
