package com.drabeza.wp.util;

public class TextUtils {
	
	/**
	 * Matches any character followed by an uppercase letter, so "camelCase" becomes "camel_Case".
	 */
	private static final String CAPITAL_LETTER_UNDERSCORE = "(.)(\\p{Lu})";

	/***
	 * Converts a camelCase string to underscored_string
	 *
	 * @param source
	 *            String to be converted to underscored
	 * @return String underscored
	 */
	public static String toUnderscored(final String source) {
	    // Null input yields an empty string; a leading capital gets no underscore because it has
	    // no preceding character.
	    return source != null ? source.replaceAll(CAPITAL_LETTER_UNDERSCORE, "$1_$2") : "";
	}

	/***
	 * Converts a camelCase string to underscored_string and then to upper underscored_string
	 *
	 * @param source
	 *            String to be converted to underscored
	 * @return String underscored
	 */
	public static String toUpperUnderscored(final String source) {
	   // Uppercasing uses the default locale.
	   return toUnderscored(source).toUpperCase();
	}
}
