/*
 * Notification entry with an id, a NotificationActionType, text and a read flag, all public
 * fields.
 */
package com.drabeza.wp.data.bean.ui;

import com.drabeza.wp.data.bean.common.NotificationActionType;

import org.apache.commons.lang3.StringUtils;

public class NotificationItem {
	public long id;
	public NotificationActionType type;
	public String text;
	public boolean read;

	public NotificationItem(final long id, final NotificationActionType type,
			final String text, final boolean read)
	{
		this.id = id;
		this.type = type;
		// trimToEmpty turns null into an empty string and strips both ends, so text set here is
		// never null; the no-arg constructor leaves it null.
		this.text = StringUtils.trimToEmpty(text);
		this.read = read;
	}

	public NotificationItem()
	{
		super();
	}

}
