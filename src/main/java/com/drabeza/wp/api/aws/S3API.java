package com.drabeza.wp.api.aws;

import com.drabeza.wp.api.API;

import retrofit.RestAdapter;
import retrofit.RestAdapter.LogLevel;

/**
 * Base of the clients of the S3 file host; paths start with the bucket name.
 */
public abstract class S3API<T> extends API {

	/**
	 * Read when a client is built, so setServerUrl must run before the first subclass instance.
	 */
	private static String serverUrl;

	protected final Class<T> clazz;
	protected T service;

	protected S3API(Class<T> clazz) {
		this.clazz = clazz;
		this.service = getNewRestBuilder().setConverter(getGsonConverter()).build().create(clazz);
	}

	@Override
	public RestAdapter.Builder getNewRestBuilder() {
		return new RestAdapter.Builder() //
				.setLogLevel(LogLevel.BASIC) //
				.setEndpoint(serverUrl);
	}

	public static void setServerUrl(String url) {
		serverUrl = url;
	}
}
