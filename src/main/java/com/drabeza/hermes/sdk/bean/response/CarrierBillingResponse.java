package com.drabeza.hermes.sdk.bean.response;

public class CarrierBillingResponse {
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
