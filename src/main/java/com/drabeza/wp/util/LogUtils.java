package com.drabeza.wp.util;

import android.util.Log;

/**
 * Static logger over {@link Log}. The first argument names the source: an object, a class or a
 * string. The two-argument forms take a message or a throwable.
 */
public class LogUtils {

	private static boolean trace = true;

	protected LogUtils() {
	}

	/**
	 * Stops the trace messages, as in a release build.
	 */
	public static void turnOffTrace() {
		trace = false;
	}

	public static void trace(Object source, Object message) {
		if (trace) {
			log(Log.VERBOSE, source, message, null);
		}
	}

	public static void debug(Object source, Object message) {
		log(Log.DEBUG, source, message, null);
	}

	public static void debug(Object source, String message, Throwable throwable) {
		log(Log.DEBUG, source, message, throwable);
	}

	public static void info(Object source, Object message) {
		log(Log.INFO, source, message, null);
	}

	public static void warn(Object source, Object message) {
		log(Log.WARN, source, message, null);
	}

	public static void warn(Object source, String message, Throwable throwable) {
		log(Log.WARN, source, message, throwable);
	}

	public static void error(Object source, Object message) {
		log(Log.ERROR, source, message, null);
	}

	public static void error(Object source, String message, Throwable throwable) {
		log(Log.ERROR, source, message, throwable);
	}

	public static void wtf(Object source, Object message) {
		log(Log.ASSERT, source, message, null);
	}

	public static void wtf(Object source, String message, Throwable throwable) {
		log(Log.ASSERT, source, message, throwable);
	}

	private static void log(int priority, Object source, Object message, Throwable throwable) {
		if (message instanceof Throwable) {
			throwable = (Throwable) message;
			message = throwable.getMessage();
		}
		String text = String.valueOf(message);
		if (throwable != null) {
			text += '\n' + Log.getStackTraceString(throwable);
		}
		Log.println(priority, tag(source), text);
	}

	private static String tag(Object source) {
		if (source instanceof String) {
			return (String) source;
		}
		if (source instanceof Class) {
			return ((Class<?>) source).getSimpleName();
		}
		return source == null ? "FreeZone" : source.getClass().getSimpleName();
	}
}
