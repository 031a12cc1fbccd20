package com.drabeza.hermes.sdk.bean;

import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;

public class InboxMessage {
	private String inboxMessageId;
	private String alert;
	private InboxMessageStatusEnum status;
	private long insertedTime;
	private Long expirationTime;
	private String extraAttribute;
	private boolean isSynchronized;

	public String getInboxMessageId() {
		return inboxMessageId;
	}

	public void setInboxMessageId(String inboxMessageId) {
		this.inboxMessageId = inboxMessageId;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public InboxMessageStatusEnum getStatus() {
		return status;
	}

	public void setStatus(InboxMessageStatusEnum status) {
		this.status = status;
	}

	public long getInsertedTime() {
		return insertedTime;
	}

	public void setInsertedTime(long insertedTime) {
		this.insertedTime = insertedTime;
	}

	public Long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(Long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public String getExtraAttribute() {
		return extraAttribute;
	}

	public void setExtraAttribute(String extraAttribute) {
		this.extraAttribute = extraAttribute;
	}

	public void setIsSynchronized(boolean isSynchronized) {
		this.isSynchronized = isSynchronized;
	}
}
