/*
 * Retrofit interface for GET /api/generate204, with a blocking Response form and an async callback
 * form.
 */
package com.drabeza.wp.api.fz.httpTest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;

interface HttpTestServiceAPI {

    @GET("/api/generate204")
    public Response generate();

    @GET("/api/generate204")
    public void generate(Callback<String> callback);
}
