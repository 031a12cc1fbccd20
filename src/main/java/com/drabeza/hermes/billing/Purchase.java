package com.drabeza.hermes.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the billing service reported, with the signature that was checked against the
 * app's key.
 */
public class Purchase {

	private final String originalJson;

	private final String signature;

	private final String token;

	public Purchase(String purchaseData, String signature) throws JSONException {
		this.originalJson = purchaseData;
		this.signature = signature;
		JSONObject object = new JSONObject(purchaseData);
		this.token = object.optString("token", object.optString("purchaseToken"));
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getToken() {
		return token;
	}
}
