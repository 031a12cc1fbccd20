package com.drabeza.hermes.sdk.bean.factories;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.response.GenericResponse;

public class GenericResponseFactory {

	/**
	 * Reads a snake_case server answer; null when there was no answer or it is not JSON.
	 */
	public static GenericResponse fromServerResponse(String json) {
		if (json == null) {
			return null;
		}
		try {
			Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
			return gson.fromJson(json, GenericResponse.class);
		} catch (Exception e) {
			return null;
		}
	}
}
