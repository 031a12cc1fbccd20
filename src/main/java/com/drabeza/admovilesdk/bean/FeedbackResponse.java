package com.drabeza.admovilesdk.bean;

public class FeedbackResponse {
	private boolean success;

	public boolean isSuccess() {
		return success;
	}
}
