package com.drabeza.hermes.sdk.enums;

public enum InboxMessageStatusEnum {
	READ, UNREAD, DELETED
}
