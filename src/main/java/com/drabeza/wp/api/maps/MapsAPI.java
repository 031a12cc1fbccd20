/*
 * Base for Retrofit clients. Each subclass passes its service interface to the constructor, which
 * builds a RestAdapter with basic logging, the shared static endpoint and the Gson converter from
 * API, and keeps the created proxy in service.
 */
package com.drabeza.wp.api.maps;

import com.drabeza.wp.api.API;

import retrofit.RestAdapter;
import retrofit.RestAdapter.Builder;
import retrofit.RestAdapter.LogLevel;

public abstract class MapsAPI<T> extends API {
	
	/**
	 * The URL is read only when an adapter is built, so setServerUrl must run before any subclass
	 * is constructed, including instances created when a subclass class loads.
	 */
	private static String serverUrl;	

	protected T service;
	
	protected MapsAPI(final Class<T> clazz) {
		final RestAdapter restAdapter = new RestAdapter.Builder() //
				.setLogLevel(LogLevel.BASIC) //
				.setEndpoint(serverUrl) //
				.setConverter(getGsonConverter()) //
				.build();
		
		this.service = restAdapter.create(clazz);
	}
	
	@Override
	public Builder getNewRestBuilder() {
		return new RestAdapter.Builder() //
			.setLogLevel(LogLevel.BASIC) //
			.setEndpoint(serverUrl);
	}
	
	public static void setServerUrl(final String serverUrl) {
		MapsAPI.serverUrl = serverUrl;
	}
	
}
