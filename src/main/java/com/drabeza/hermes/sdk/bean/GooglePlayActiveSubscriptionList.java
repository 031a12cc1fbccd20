package com.drabeza.hermes.sdk.bean;

import java.util.List;

public class GooglePlayActiveSubscriptionList {
	private List<String> googlePlayActiveSubscriptions;

	public List<String> getGooglePlayActiveSubscriptions() {
		return googlePlayActiveSubscriptions;
	}

	public void setGooglePlayActiveSubscriptions(List<String> googlePlayActiveSubscriptions) {
		this.googlePlayActiveSubscriptions = googlePlayActiveSubscriptions;
	}
}
