/*
 * Kinds of friend activity a notification can report.
 */
package com.drabeza.wp.data.bean.common;

public enum NotificationActionType {
	FRIEND_SENT_PASS, FRIEND_CREATED_PASS, FRIEND_JOINED_WIFIPASS;
}
