package com.drabeza.orwell.event;

import android.content.Context;

public class AvailableNotificationEvent extends Event {

	public AvailableNotificationEvent(Context context) {
		super(AVAILABLE_NOTIFICATION_EVENT);
	}

	private AvailableNotificationEvent(Event event) {
		super(event);
	}

	public static AvailableNotificationEvent valueOf(Event event) {
		return event == null ? null : new AvailableNotificationEvent(event);
	}
}
