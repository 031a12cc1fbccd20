package com.drabeza.wp.api;

import com.google.gson.Gson;

import retrofit.RestAdapter;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

/**
 * Base of the Retrofit clients: the JSON converter they share and a builder already pointed at
 * their server.
 */
public abstract class API {

	/**
	 * Field names are sent and read as they are declared in the beans.
	 */
	protected Converter getGsonConverter() {
		return new GsonConverter(new Gson());
	}

	public abstract RestAdapter.Builder getNewRestBuilder();
}
