package com.drabeza.hermes.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service describes it, from its JSON.
 */
public class SkuDetails {

	private final String sku;

	private final String price;

	public SkuDetails(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		sku = object.optString("productId");
		price = object.optString("price");
	}

	public String getSku() {
		return sku;
	}

	/**
	 * @return the formatted price, with its currency symbol
	 */
	public String getPrice() {
		return price;
	}
}
