/*
 * Logs a "notification_received" analytics event, but only when the base class actually posted the
 * notification.
 */
package com.drabeza.wp.notification;

import com.drabeza.wp.bo.EasyTracker;

/**
 * A notification that also logs its reception.
 *
 *
 */
public class AbstractPersistedNotification extends AbstractNotification {

	@Override
	public boolean notifyNow() {
		boolean success = false;

		if(super.notifyNow()) {
			EasyTracker.logEvent("notification_received");
			success = true;
		}

		return success;
	}
}
