package com.drabeza.hermes.sdk.bean.response;

public class GenericResponse {
	private Integer statusCode;

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}
}
