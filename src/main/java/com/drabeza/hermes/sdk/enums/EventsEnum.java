package com.drabeza.hermes.sdk.enums;

/**
 * Types of the events kept for replay; EventsDao stores them with ids 1 to 9 in this order.
 */
public enum EventsEnum {
	INSTALL, UPDATE, OPEN, PUSH_RECEIVED, PUSH_OPEN, FEEDBACK, CARRIER_BILLING, GOOGLE_PLAY_BILLING, TRACK_EVENT
}
