package com.drabeza.hermes.sdk.bean.response;

public class CreateCarrierSubscriptionResponse {
	private Integer statusCode;
	private String message;
	private String reason;
	private boolean success;
	private CarrierSubscriptionInformation carrierSubscriptionInformation;

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public CarrierSubscriptionInformation getCarrierSubscriptionInformation() {
		return carrierSubscriptionInformation;
	}

}
