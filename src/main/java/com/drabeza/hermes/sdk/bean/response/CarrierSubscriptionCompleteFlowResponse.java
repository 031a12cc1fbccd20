package com.drabeza.hermes.sdk.bean.response;

import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;

public class CarrierSubscriptionCompleteFlowResponse {
	private CarrierBillingCompleteFlowResultEnum result;
	private Integer statusCode;
	private String statusMessage;
	private String reason;
	private CarrierSubscriptionInformation subscription;

	public void setResult(CarrierBillingCompleteFlowResultEnum result) {
		this.result = result;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public CarrierSubscriptionInformation getSubscription() {
		return subscription;
	}

	public void setSubscription(CarrierSubscriptionInformation subscription) {
		this.subscription = subscription;
	}
}
