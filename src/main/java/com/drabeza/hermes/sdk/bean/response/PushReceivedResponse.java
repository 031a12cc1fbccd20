package com.drabeza.hermes.sdk.bean.response;

public class PushReceivedResponse {
	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
