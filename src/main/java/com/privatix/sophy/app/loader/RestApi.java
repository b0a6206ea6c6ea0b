/*
 * Holds the one shared Retrofit RestAdapter that every API class uses, and turns RetrofitError
 * into user-facing text. The adapter is built on first use with an endpoint that can be
 * overridden, and it adds an Accept: application/json header to every request. getError returns
 * the server's JSON "message" when there is one, or else the localized server_error string. When
 * the status is 401 it also posts UnauthorizedUserEvent.
 */
package com.privatix.sophy.app.loader;

import android.text.TextUtils;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.event.UnauthorizedUserEvent;
import com.privatix.sophy.app.util.AppManager;
import com.privatix.sophy.app.util.BusProvider;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;

public class RestApi {
    /**
     * Built on the first getRestAdapter call and reused after that, so interfaces created from it
     * share one endpoint and one client.
     */
    private static RestAdapter restAdapter;

    public static final String BASE_URL = "https://app.physio-api.example/";

    public static RestAdapter getRestAdapter() {
        if (restAdapter != null) {
            return restAdapter;
        }
        // The system property sophy.base_url, when set, replaces BASE_URL as the endpoint. It is
        // read only once, when the adapter is first built.
        restAdapter = new RestAdapter.Builder().setEndpoint(System.getProperty("sophy.base_url", RestApi.BASE_URL)).
                setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestInterceptor.RequestFacade requestFacade) {
                        requestFacade.addHeader("Accept", "application/json");
                    }
                }).
                setClient(new OkClient()).build();
        return restAdapter;
    }

    public static String getDefaultServerError() {
        return AppManager.getContext().getString(R.string.server_error);
    }

    /**
     * The status comes from the response, or is 400 when there is none. The message is the JSON
     * "message" field of the body, or the default text whenever the body is missing, fails to
     * convert, cannot be decoded, is empty, is not JSON or has no "message". Example: a 401 with
     * body {"message":"Token expired"} posts UnauthorizedUserEvent("Token expired") and returns
     * "Token expired".
     */
    public static String getError(RetrofitError error) {
        String body;
        int status;
        if (error.getResponse() != null) {
            status = error.getResponse().getStatus();
        } else {
            // A missing response means no HTTP status exists, for example a network failure. Using
            // 400 keeps such errors from being treated as unauthorized.
            status = 400;
        }

        try {
            // getBodyAs can throw while converting the body. Both a null result and an exception
            // end with the default message.
            if (error.getBodyAs(JSONObject.class) == null) {
                return getStatusAndError(status, getDefaultServerError()); // no json body
            }
        } catch (Exception ex) {
            return getStatusAndError(status, getDefaultServerError());
        }
        // The raw bytes are read again because the JSON check above keeps no text. This relies on
        // the body being a TypedByteArray.
        byte[] bodyBytes = ((TypedByteArray) error.getResponse().getBody()).getBytes();
        String mimeType = error.getResponse().getBody().mimeType();
        // Uses the charset named in the response's Content-Type, so the bytes decode the way the
        // server encoded them.
        String charset = MimeUtil.parseCharset(mimeType);
        try {
            body = new String(bodyBytes, charset);
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject JSONbody = new JSONObject(body);
                    if (JSONbody.has("message")) {
                        // Only the "message" key is used. Any other JSON shape ends at the default
                        // text below.
                        return getStatusAndError(status, JSONbody.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return getStatusAndError(status, getDefaultServerError());
    }

    /**
     * Every error message passes through here, so a 401 always posts UnauthorizedUserEvent as
     * well. It goes out before the caller posts its own RequestFailureEvent with the same text.
     */
    private static String getStatusAndError(int status, String errorString) {
        if (status == 401) {
            BusProvider.getInstance().post(new UnauthorizedUserEvent(errorString));
        }
        return errorString;
    }
}
