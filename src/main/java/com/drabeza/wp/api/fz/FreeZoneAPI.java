/*
 * Base for the service clients. Each subclass passes its Retrofit interface type, and the
 * constructor builds an adapter on the shared static server URL and stores the generated proxy in
 * service. The shown subclasses create their singleton at class load, so setServerUrl must run
 * before those classes are first used.
 */
package com.drabeza.wp.api.fz;

import com.drabeza.wp.api.API;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public abstract class FreeZoneAPI<T> extends API {
    private static String serverUrl;
    protected T service;

    protected FreeZoneAPI(Class<T> tClass) {

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(serverUrl)
                .setConverter(getGsonConverter())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Every request asks the server to close the connection after the
                        // response.
                        request.addHeader("Connection", "close");
                    }
                })
                .build();

        this.service = restAdapter.create(tClass);
    }

    @Override
    public RestAdapter.Builder getNewRestBuilder() {
        return new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(serverUrl);
    }

    public static void setServerUrl(String url){
        serverUrl = url;
    }
}
