package com.drabeza.admovilesdk.bean;

public class PushReceivedResponse {
	private boolean success;

	public boolean isSuccess() {
		return success;
	}
}
