package com.drabeza.admovilesdk.bean;

public class InstallResponse {
	private String userId;

	public String getUserId() {
		return userId;
	}
}
