/*
 * Formats dates as text with a 24-hour pattern in the fixed São Paulo time zone, using one shared
 * formatter.
 */
package com.drabeza.wp.ui.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TextUtil {

	private static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
	
	static {
		DEFAULT_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
	}
	
	
	/**
	 * Synchronized because SimpleDateFormat keeps mutable state and is not thread-safe, and every
	 * caller shares the one static instance.
	 */
	public synchronized static String dateFormat(Date date) {
		String dateTime = DEFAULT_DATE_FORMAT.format(date);
		// kk formats midnight as 24, so the hour is replaced with 00
		dateTime = dateTime.replace(" 24:", " 00:");
		
		return dateTime;
	}
}
