/*
 * Covers the programs of the logged-in patient: listing them, reporting a finished session and
 * per-exercise feedback, deleting a program and marking it downloaded. The list call passes each
 * program to ProgramManager and then posts one ProgramsLoadingFinishedEvent. Sending a session is
 * a chain of steps. The session is posted first, then stored locally and announced, and only then
 * can exercise feedback be sent, because it needs the session id the server assigned. Delete and
 * downloaded calls ignore their results. Every call reads the country code and access token from
 * AppManager when it is made.
 */
package com.privatix.sophy.app.loader;

import android.util.Log;

import com.privatix.sophy.app.dao.LocalProgramSession;
import com.privatix.sophy.app.event.ProgramSessionSentEvent;
import com.privatix.sophy.app.event.ProgramsLoadingFinishedEvent;
import com.privatix.sophy.app.event.RequestFailureEvent;
import com.privatix.sophy.app.model.ExerciseSessionDetail;
import com.privatix.sophy.app.model.Program;
import com.privatix.sophy.app.model.ProgramSession;
import com.privatix.sophy.app.util.AppManager;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.DaoManager;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.util.STimeUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class ProgramApi {

    public static void getProgramesList() {
        ProgramApiInterface pai = RestApi.getRestAdapter().create(ProgramApiInterface.class);
        // The patient id is sent again as a patient_id query even though the token already
        // identifies the patient.
        int id = AppManager.getPatient().id;
        pai.getProgramsList(AppManager.getCountryCode(), AppManager.getPatient().access_token, id, new Callback<List<Program>>() {
            @Override
            public void success(List<Program> programList, Response response) {

                // Each program is handed over one at a time in server order. The finished event is
                // posted only after the loop, so subscribers see the whole list processed.
                for (Program program : programList) {
                    ProgramManager.manageDownloadedProgram(program);
                }
                BusProvider.getInstance().post(new ProgramsLoadingFinishedEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new RequestFailureEvent(RestApi.getError(error)));
            }
        });
    }

    /**
     * The three feedback lists are parallel, so index i of each describes the same exercise. They
     * are used only when detailledFeedback is true, after the session has been created.
     */
    public static void sendProgramSession(final int programId, int patientPainLevel, String patientFeedback,
                                          final ArrayList<Integer> exerciseFeedbackIdList, final ArrayList<String> exerciseFeedbackRepsList,
                                          final ArrayList<String> exerciseFeedbackWeightList, final boolean detailledFeedback) {
        // A one-element array lets the anonymous callback assign the id, since captured locals
        // must be effectively final. It is written only inside the callback, after this method has
        // returned.
        final int[] session_id = new int[1];
        final ProgramApiInterface pai = RestApi.getRestAdapter().create(ProgramApiInterface.class);
        pai.sendProgramSession(AppManager.getCountryCode(), AppManager.getPatient().access_token, programId, patientPainLevel, patientFeedback, new Callback<ProgramSession>() {
            @Override
            public void success(ProgramSession programSession, Response response) {
                // Stored locally before the event is posted, so subscribers reading the session
                // DAO already find the new row.
                ProgramApi.insertProgramSession(programSession);
                BusProvider.getInstance().post(new ProgramSessionSentEvent());
                session_id[0] = programSession.id;
                // Feedback waits for this callback because it must reference the new session's
                // server id. A failure here posts its own RequestFailureEvent while the session
                // itself stays stored.
                if (detailledFeedback) {
                    pai.sendProgramSessionFeedback(AppManager.getCountryCode(), AppManager.getPatient().access_token, programId, session_id[0],
                            exerciseFeedbackIdList, exerciseFeedbackRepsList, exerciseFeedbackWeightList, new Callback<ExerciseSessionDetail>() {
                                @Override
                                public void success(ExerciseSessionDetail s, Response response) {
                                    Log.i("FeedbackSection", "Feedback successfully sent");
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    BusProvider.getInstance().post(new RequestFailureEvent(RestApi.getError(error)));
                                }
                            });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new RequestFailureEvent(RestApi.getError(error)));
                // Set to 0 so the holder has no id when the session was not created.
                session_id[0] = 0;
            }
        });
    }

    /**
     * Sends the exercise feedback alone for a session whose server id the caller already has. This
     * is the same request as the second step of sendProgramSession. The lists must be parallel by
     * index.
     */
    public static void sendFeedback(final int programId, int session_id, final ArrayList<Integer> exerciseFeedbackIdList,
                                    final ArrayList<String> exerciseFeedbackRepsList, final ArrayList<String> exerciseFeedbackWeightList) {
        Log.i("FeedbackSection", "sendfeedback");
        final ProgramApiInterface pai = RestApi.getRestAdapter().create(ProgramApiInterface.class);

        pai.sendProgramSessionFeedback(AppManager.getCountryCode(), AppManager.getPatient().access_token, programId, session_id,
                exerciseFeedbackIdList, exerciseFeedbackRepsList, exerciseFeedbackWeightList, new Callback<ExerciseSessionDetail>() {
                    @Override
                    public void success(ExerciseSessionDetail s, Response response) {
                        Log.i("FeedbackSection", "Feedback successfully sent");

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        BusProvider.getInstance().post(new RequestFailureEvent(RestApi.getError(error)));
                    }
                });
        // Logged right after the request is queued, before its response, because the call is
        // asynchronous.
        Log.i("FeedbackSection", "sendfeedback2");
    }

    public static void deleteProgram(int programId) {
        ProgramApiInterface pai = RestApi.getRestAdapter().create(ProgramApiInterface.class);
        // Both outcomes are ignored: no event is posted and no local program data is changed here.
        pai.deleteProgram(AppManager.getCountryCode(), AppManager.getPatient().access_token, programId, new ResponseCallback() {
            @Override
            public void success(Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Converts the server session into a local row with the app's default date format, then
     * inserts that single row.
     */
    private static void insertProgramSession(ProgramSession programSession) {
        LocalProgramSession localProgramSession = ProgramSession.buildLocalProgramSession(STimeUtils.getDefaultDateFormat(), programSession);
        DaoManager.getDaoSession().getLocalProgramSessionDao().insert(localProgramSession);
    }

    public static void sendProgramDownloaded(int programId) {

        // Uses the separate ProgramDApiInterface, and its empty callbacks make this a
        // fire-and-forget notice.
        ProgramDApiInterface pai = RestApi.getRestAdapter().create(ProgramDApiInterface.class);

        pai.sendProgramDownloaded(AppManager.getCountryCode(), AppManager.getPatient().access_token, programId, new ResponseCallback() {
            @Override
            public void success(Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    public interface ProgramApiInterface {
        @GET("/{countryCode}/v2/{access_token}/programs")
        void getProgramsList(@Path("countryCode") String countryCode, @Path("access_token") String accessToken,
                             @Query("patient_id") int patientId, Callback<List<Program>> cb);

        @FormUrlEncoded
        @POST("/{countryCode}/v2/{access_token}/program_session")
        void sendProgramSession(@Path("countryCode") String countryCode, @Path("access_token") String accessToken,
                                @Field("program_session[program_id]") int programId, @Field("program_session[pain_level]") int patientPainLevel,
                                @Field("program_session[program_feedback]") String patientFeedback, Callback<ProgramSession> cb);

        @DELETE("/{countryCode}/v2/{access_token}/programs/{programId}")
        void deleteProgram(@Path("countryCode") String countryCode, @Path("access_token") String accessToken, @Path("programId") int programId, ResponseCallback cb);

        /**
         * Each list maps to a field name ending in [], and Retrofit sends one pair per element.
         * For example, ids [3, 7] with reps ["10", "12"] become id[]=3&id[]=7 and
         * reps[]=10&reps[]=12, and the server matches them by position.
         */
        @FormUrlEncoded
        @POST("/{countryCode}/v2/{access_token}/program_session_details")
        void sendProgramSessionFeedback(@Path("countryCode") String countryCode, @Path("access_token") String accessToken,
                                        @Field("program_session_detail[program_id]") int programId, @Field("program_session_detail[program_session_id]") int programSessionId,
                                        @Field("program_session_detail[exercises][id][]") List<Integer> exerciseFeedbackIdList, @Field("program_session_detail[exercises][reps][]") List<String> exerciseFeedbackRepsList,
                                        @Field("program_session_detail[exercises][weight][]") List<String> exerciseFeedbackWeightList, Callback<ExerciseSessionDetail> cb);

    }

    public interface ProgramDApiInterface {
        @FormUrlEncoded
        @POST("/{countryCode}/v2/{access_token}/programs/set_program_downloaded")
        void sendProgramDownloaded(@Path("countryCode") String countryCode, @Path("access_token") String accessToken,
                                   @Field("program[id]") int programId, ResponseCallback cb);
    }
}
