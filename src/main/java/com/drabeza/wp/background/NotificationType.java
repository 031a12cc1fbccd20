/*
 * Notification.generateNotification chooses its preference gate from these kinds.
 */
package com.drabeza.wp.background;

public enum NotificationType {
	
	NEARBY,
	CREATED,
	UPDATED,
	ALWAYS,
	
}
