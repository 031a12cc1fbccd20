package com.drabeza.hermes.sdk.bean.response;

import java.util.HashMap;

/**
 * Server answer that the SDK hands to its caller as it came, every JSON member kept.
 */
public class CarrierSubscriptionInformation extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
