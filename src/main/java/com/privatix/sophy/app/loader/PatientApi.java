/*
 * Wraps the patient account endpoints: signup, login, profile update, password reset and account
 * deletion. Signup, login and update each store the returned Patient with AppManager.savePatient
 * and then post their own success event. Other API classes later read that stored patient's access
 * token, so a signup or login must succeed before they are called. Every failure except on
 * resetPassword posts RequestFailureEvent with the text from RestApi.getError. resetPassword
 * ignores both outcomes, so no event follows it.
 */
package com.privatix.sophy.app.loader;

import com.privatix.sophy.app.event.DeleteAccountSuccessfulEvent;
import com.privatix.sophy.app.event.LoginSuccessEvent;
import com.privatix.sophy.app.event.RequestFailureEvent;
import com.privatix.sophy.app.event.SignupSuccessEvent;
import com.privatix.sophy.app.event.UpdateAccountSuccessEvent;
import com.privatix.sophy.app.model.Patient;
import com.privatix.sophy.app.util.AppManager;
import com.privatix.sophy.app.util.BusProvider;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;

public class PatientApi {

    /**
     * Needs no token, as the account does not exist yet. The saved Patient becomes the source of
     * the token for later requests.
     */
    public static void signup(String email, String password) {
        PatientApiInterface patientApi = RestApi.getRestAdapter().create(PatientApiInterface.class);
        patientApi.signup(AppManager.getCountryCode(), email, password, new Callback<Patient>() {
            @Override
            public void success(Patient patient, Response response) {
                AppManager.savePatient(patient);
                BusProvider.getInstance().post(new SignupSuccessEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new RequestFailureEvent(RestApi.getError(error)));
            }
        });
    }

    public static void update(String name, String email, String password) {
        PatientApiInterface patientApi = RestApi.getRestAdapter().create(PatientApiInterface.class);
        // The password is sent only when it differs from the stored one. A null @Field is left out
        // of the form by Retrofit, so the server keeps the current password. For example, stored
        // "abc" and entered "abc" gives null, and no patient[password] field is sent. The stored
        // patient's password must be non-null here, since equals is called on it.
        patientApi.update(AppManager.getCountryCode(), AppManager.getPatient().access_token, name, email, AppManager.getPatient().password.equals(password) ? null : password, new Callback<Patient>() {
            @Override
            public void success(Patient patient, Response response) {
                // The server's reply replaces the local copy, so any name or email the server
                // changes is what the app keeps.
                AppManager.savePatient(patient);
                BusProvider.getInstance().post(new UpdateAccountSuccessEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new RequestFailureEvent(RestApi.getError(error)));
            }
        });
    }

    public static void login(String email, String password) {
        PatientApiInterface patientApi = RestApi.getRestAdapter().create(PatientApiInterface.class);
        // Login sends plain form fields and stores the whole returned Patient, including the
        // access token used by every token-based path.
        patientApi.login(AppManager.getCountryCode(), email, password, new Callback<Patient>() {
            @Override
            public void success(Patient patient, Response response) {
                AppManager.savePatient(patient);
                BusProvider.getInstance().post(new LoginSuccessEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new RequestFailureEvent(RestApi.getError(error)));
            }
        });
    }

    public static void resetPassword(String email) {
        PatientApiInterface patientApi = RestApi.getRestAdapter().create(PatientApiInterface.class);
        // Both callbacks are empty, so the caller gets no event on either success or failure.
        patientApi.resetPassword(AppManager.getCountryCode(), email, new Callback<Patient>() {
            @Override
            public void success(Patient s, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    public static void delete(final int id) {
        PatientApiInterface patientApi = RestApi.getRestAdapter().create(PatientApiInterface.class);
        // ResponseCallback is used because no response body is parsed.
        patientApi.delete(AppManager.getCountryCode(), AppManager.getPatient().access_token, new ResponseCallback() {
            @Override
            public void success(Response response) {
                // This method does not clear the saved patient, so subscribers to
                // DeleteAccountSuccessfulEvent must handle any local logout.
                BusProvider.getInstance().post(new DeleteAccountSuccessfulEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new RequestFailureEvent(RestApi.getError(error)));
            }
        });
    }

    public interface PatientApiInterface {
        /**
         * Each form field name is nested under patient[...], the bracketed form that the signup,
         * update, login and reset calls all share.
         */
        @FormUrlEncoded
        @POST("/{countryCode}/v2/patient")
        void signup(@Path("countryCode") String countryCode, @Field("patient[email]") String email, @Field("patient[password]") String password, Callback<Patient> cb);

        @FormUrlEncoded
        @PATCH("/{countryCode}/v2/{access_token}/patient")
        void update(@Path("countryCode") String countryCode, @Path("access_token") String accessToken, @Field("patient[name]") String name, @Field("patient[email]") String email, @Field("patient[password]") String password, Callback<Patient> cb);

        @FormUrlEncoded
        @POST("/{countryCode}/v2/patient/login")
        void login(@Path("countryCode") String countryCode, @Field("patient[email]") String email, @Field("patient[password]") String password, Callback<Patient> cb);

        @FormUrlEncoded
        @POST("/{countryCode}/v2/patient/password_reset")
        void resetPassword(@Path("countryCode") String countryCode, @Field("patient[email]") String email, Callback<Patient> cb);

        /**
         * DELETE carries no form body, so the token in the path alone identifies the account.
         */
        @DELETE("/{countryCode}/v2/{access_token}/patient")
        void delete(@Path("countryCode") String countryCode, @Path("access_token") String accessToken, ResponseCallback cb);
    }
}
