package com.drabeza.hermes.sdk.bean.response;

import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;

public class InstallPostResponse {
	private String userId;
	private ScenarioV2 scenario;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public ScenarioV2 getScenario() {
		return scenario;
	}

	public void setScenario(ScenarioV2 scenario) {
		this.scenario = scenario;
	}
}
