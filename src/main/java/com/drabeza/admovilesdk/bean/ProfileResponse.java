package com.drabeza.admovilesdk.bean;

public class ProfileResponse {
	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
