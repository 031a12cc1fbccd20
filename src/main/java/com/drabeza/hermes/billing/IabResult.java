package com.drabeza.hermes.billing;

/**
 * The outcome of an in-app billing operation: the billing service's response code (0 is
 * success, negative codes are IabHelper's own) and a message.
 */
public class IabResult {

	private final int response;

	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
