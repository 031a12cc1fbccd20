package com.drabeza.hermes.sdk.bean;

public class CarrierBillingObject {
	private String carrierId;
	private String currency;
	private String externalSubscriptionId;
	private String phone;
	private String price;

	public String getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setExternalSubscriptionId(String externalSubscriptionId) {
		this.externalSubscriptionId = externalSubscriptionId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
