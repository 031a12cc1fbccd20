package com.drabeza.hermes.sdk.impl.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.response.BillingResponse;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;

/**
 * The older billing event, sent as a GET with the billed value.
 */
public class BillingController {

	/**
	 * @return the server's answer, or null when there was none
	 */
	public static BillingResponse createBillingEvent(UserContext userContext, String value) {
		BillingResponse billingResponse = null;
		try {
			UserContext.setUserContextVariables();
			StringBuilder url = new StringBuilder(UserContext.url).append(Config.URL_HERMES_BILLING_OLD)
					.append("mid=").append(URLEncoder.encode(userContext.getMidJson(), "UTF-8"))
					.append("&application_id=").append(URLEncoder.encode(UserContext.applicationId, "UTF-8"))
					.append("&value=").append(URLEncoder.encode(String.valueOf(value), "UTF-8"))
					.append("&v=").append(URLEncoder.encode(Config.VERSION, "UTF-8"));
			String response = RequestURL.doHttpGet(url.toString());
			billingResponse = new Gson().fromJson(response, BillingResponse.class);
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred during billing event: " + e.getMessage());
		}
		return billingResponse;
	}
}
