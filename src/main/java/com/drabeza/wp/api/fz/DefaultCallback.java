/*
 * Adapts a Retrofit callback to the app's two-argument Callback. On success it passes the body
 * with a null error, and on failure it passes null with the RetrofitError.
 */
package com.drabeza.wp.api.fz;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DefaultCallback<T> implements Callback {

	private com.drabeza.wp.util.Callback<T> callback;

	public DefaultCallback (com.drabeza.wp.util.Callback<T> callb) {
		callback = callb;
	}

	@Override
	public void success(Object t, Response response) {
		callback.callback((T)t, null);
	}

	@Override
	public void failure(RetrofitError retrofitError) {
		callback.callback(null, retrofitError);
	}
}
