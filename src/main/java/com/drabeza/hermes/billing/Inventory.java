package com.drabeza.hermes.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The product details a query returned, by sku.
 */
public class Inventory {

	private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	void addSkuDetails(SkuDetails details) {
		skuDetails.put(details.getSku(), details);
	}

	/**
	 * @return the details of the sku, or null when the query did not return it
	 */
	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}
}
