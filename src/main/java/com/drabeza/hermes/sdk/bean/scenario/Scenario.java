package com.drabeza.hermes.sdk.bean.scenario;

import java.util.HashMap;

/**
 * A scenario as the Hermes server sends it. The SDK only stores and hands it on, so it keeps
 * every JSON member as it came.
 */
public class Scenario extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
