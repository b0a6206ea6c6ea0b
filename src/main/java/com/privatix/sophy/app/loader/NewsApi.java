/*
 * Downloads the news list for the logged-in patient's country and token, then appends each item to
 * the adapter passed in. The items keep the order the server returns them in. On failure the error
 * is logged and RequestFailureEvent is posted, so the adapter is left unchanged. AppManager must
 * already hold a patient, since its token is read before the request is sent.
 */
package com.privatix.sophy.app.loader;

import android.util.Log;

import com.privatix.sophy.app.adapter.NewsAdapter;
import com.privatix.sophy.app.event.RequestFailureEvent;
import com.privatix.sophy.app.model.News;
import com.privatix.sophy.app.util.AppManager;
import com.privatix.sophy.app.util.BusProvider;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public class NewsApi {

    /**
     * The adapter is final so the anonymous callback can capture it and fill it when the response
     * arrives, after this method has returned.
     */
    public static void getNews(final NewsAdapter adapter) {
        NewsApiInterface nai = RestApi.getRestAdapter().create(NewsApiInterface.class);

        int id = AppManager.getPatient().id;
        nai.getNews(AppManager.getCountryCode(), AppManager.getPatient().access_token, new Callback<List<News>>() {
            @Override
            public void success(List<News> newsList, Response response) {
                // Retrofit 1 runs asynchronous callbacks on the Android main thread by default, so
                // the adapter can be changed here directly.
                for (News news : newsList) {
                    adapter.addItem(news);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("test", String.valueOf(error));
                BusProvider.getInstance().post(new RequestFailureEvent(RestApi.getError(error)));
            }
        });
    }

    public interface NewsApiInterface {
        @GET("/{countryCode}/v2/{access_token}/news")
        void getNews(@Path("countryCode") String countryCode, @Path("access_token") String accessToken, Callback<List<News>> cb);
    }
}
