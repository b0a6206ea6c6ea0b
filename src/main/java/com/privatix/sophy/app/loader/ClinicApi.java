/*
 * Fetches the therapist/clinic accounts for the logged-in patient's country and access token, then
 * mirrors them into the local account table. On success the whole table is cleared and refilled
 * with the server list, and ClinicsLoadedEvent is posted. On failure RequestFailureEvent is posted
 * with the text built by RestApi.getError. Results reach callers only through the bus, so screens
 * must subscribe rather than expect a return value. AppManager must already hold a patient, since
 * its access token is read when the request is built.
 */
package com.privatix.sophy.app.loader;

import com.privatix.sophy.app.dao.LocalAccount;
import com.privatix.sophy.app.event.ClinicsLoadedEvent;
import com.privatix.sophy.app.event.RequestFailureEvent;
import com.privatix.sophy.app.model.TherapistAccount;
import com.privatix.sophy.app.util.AppManager;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.DaoManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public class ClinicApi {

    public static void getClinics() {

        ClinicApiInterface clinicApi = RestApi.getRestAdapter().create(ClinicApiInterface.class);
        clinicApi.getClinics(AppManager.getCountryCode(), AppManager.getPatient().access_token, new Callback<List<TherapistAccount>>() {
            @Override
            public void success(List<TherapistAccount> clinics, Response response) {
                // Clearing first makes the local table an exact copy of the server list, so an
                // empty response leaves no accounts stored at all.
                DaoManager.getDaoSession().getLocalAccountDao().deleteAll();
                // Sized to the response so the list never grows while each server account is
                // converted into its LocalAccount row.
                List<LocalAccount> localClinics = new ArrayList<>(clinics.size());
                for (TherapistAccount account : clinics) {
                    localClinics.add(TherapistAccount.buildLocalAccount(account));
                }
                // Inserts all rows in one DAO transaction, so ClinicsLoadedEvent is posted only
                // after every row is stored.
                DaoManager.getDaoSession().getLocalAccountDao().insertInTx(localClinics);
                // The event carries no data, so subscribers must read the accounts back from the
                // LocalAccountDao.
                BusProvider.getInstance().post(new ClinicsLoadedEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                BusProvider.getInstance().post(new RequestFailureEvent(RestApi.getError(error)));
            }
        });
    }

    public interface ClinicApiInterface {
        /**
         * The access token travels as a path segment rather than a header, so each call needs the
         * current token from AppManager.
         */
        @GET("/{countryCode}/v2/{access_token}/accounts")
        void getClinics(@Path("countryCode") String countryCode, @Path("access_token") String accessToken, Callback<List<TherapistAccount>> cb);
    }
}
