/*
 * Holds an event status string, null until set, and a success flag, false until set, with plain
 * accessors.
 */
package com.drabeza.admovilesdk.bean;

public class OpenResponse {
	private String eventStatus;
	private boolean success;
	
	public String getEventStatus() {
		return eventStatus;
	}
	public void setEventStatus(String eventStatus) {
		this.eventStatus = eventStatus;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
}
