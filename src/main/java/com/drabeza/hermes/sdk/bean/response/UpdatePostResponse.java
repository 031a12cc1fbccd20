package com.drabeza.hermes.sdk.bean.response;

public class UpdatePostResponse {
	private Integer statusCode;

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}
}
