package com.drabeza.hermes.sdk.bean.request;

public class UpdateScenarioRequest {
	private Integer scenarioId;

	public void setScenarioId(Integer scenarioId) {
		this.scenarioId = scenarioId;
	}
}
