package com.valdedex.emitter.network;

import android.content.Context;

import com.valdedex.emitter.push.R1PushConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Runs requests one after another on a worker thread, with one shared HTTP client.
 */
public class RequestQueryHandler {

	private static RequestQueryHandler requestHandler = new RequestQueryHandler();

	private final Executor executor = Executors.newSingleThreadExecutor();

	private HttpClient httpClient;

	private RequestQueryHandler() {

	}

	public static RequestQueryHandler getRequestHandler() {
		return requestHandler;
	}

	public void send(Context context, final Request request, OnRequestFinishListener listener) {
		request.setOnRequestFinishListener(listener);
		executor.execute(new Runnable() {

			@Override
			public void run() {
				request.execute(getHttpClient());
			}
		});
	}

	private HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, R1PushConfig.CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, R1PushConfig.READ_TIMEOUT);
			HttpProtocolParams.setUserAgent(params, R1PushConfig.USER_AGENT);
			httpClient = new DefaultHttpClient(params);
		}
		return httpClient;
	}
}
