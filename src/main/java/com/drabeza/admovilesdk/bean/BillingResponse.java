package com.drabeza.admovilesdk.bean;

public class BillingResponse {
	private boolean success;

	public boolean isSuccess() {
		return success;
	}
}
