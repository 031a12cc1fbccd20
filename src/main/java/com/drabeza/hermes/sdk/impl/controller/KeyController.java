package com.drabeza.hermes.sdk.impl.controller;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.request.ValidateKeyRequest;
import com.drabeza.hermes.sdk.bean.response.ValidateKeyResponse;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

/**
 * Asks the server whether a generated subscription key is valid.
 */
public class KeyController {

	/**
	 * @return the server's answer (status code 0 means valid), or null when there was none
	 */
	public static ValidateKeyResponse validateKey(ValidateKeyRequest validateKeyRequest) {
		ValidateKeyResponse validateKeyResponse = null;
		try {
			Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
			String response = RequestURL.doHttpPost(UserContext.url + Config.PATH_VALIDATE_KEY, gson.toJson(validateKeyRequest), RequestURL.URL_JSON_HEADER);
			validateKeyResponse = gson.fromJson(response, ValidateKeyResponse.class);
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred during validate key: " + e.getMessage());
		}
		return validateKeyResponse;
	}
}
