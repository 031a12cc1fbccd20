/*
 * Wraps a Retrofit service that sends GET / to the base URL given at construction, with a blocking
 * form and a callback form. Both forms turn a RetrofitError into that error's response, which is
 * null when no HTTP response arrived. Callers therefore receive a Response or null, never an
 * exception.
 */
package com.drabeza.wp.api.generic;

import com.drabeza.wp.util.Callback;
import com.drabeza.wp.api.API;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;

public class RestAPI extends API {
    private String url;

    public RestAPI(final String url) {
        this.url = url;
        // This adapter uses the Gson converter from API; getNewRestBuilder returns a fresh builder
        // on the same endpoint without a converter set.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(url)
                .setConverter(getGsonConverter())
                .build();
        service = restAdapter.create(RestServiceAPI.class);
    }

    protected RestServiceAPI service;

    @Override
    public RestAdapter.Builder getNewRestBuilder() {
        return new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(url);
    }

    interface RestServiceAPI {

        @GET("/") Response execute();

        @GET("/") void execute(retrofit.Callback<Response> callback);
    }

    public Response execute() {
        Response response;
        try {
            response = this.service.execute();
        } catch (RetrofitError e) {
            // Non-2xx statuses also arrive as RetrofitError, so a 404, for example, still returns
            // its Response.
            response = e.getResponse();
        }
        return response;
    }

    public void execute(final Callback<Response> callback) {
        this.service.execute(new retrofit.Callback<Response>() {
            @Override
            public void success(Response response, retrofit.client.Response rawResponse) {
                callback.callback(response, null);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // The second argument is null here, as on success, so failure shows only through
                // the response's status or a null response.
                callback.callback(retrofitError.getResponse(), null);
            }
        });
    }


}
