package com.drabeza.orwell.event;

import android.content.Context;

public class FreezoneOpenedAroundNotificationEvent extends Event {

	public FreezoneOpenedAroundNotificationEvent(Context context) {
		super(FREEZONE_OPENED_AROUND_NOTIFICATION_EVENT);
	}
}
