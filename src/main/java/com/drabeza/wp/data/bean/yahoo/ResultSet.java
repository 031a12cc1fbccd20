/*
 * Wraps the list of matches with the call's status (an error code and message), the number found,
 * an overall quality, and the version, language and locale it was answered in.
 */
package com.drabeza.wp.data.bean.yahoo;

import java.util.List;

public class ResultSet {
	public String version;
	public String lang;
	public int Error;
	public String ErrorMessage;
	public String Locale;
	public int Found;
	public double Quality;
	public List<Result> Results;

	@Override
	public String toString() {
		return "ResultSet{" +
				"version='" + version + '\'' +
				", lang='" + lang + '\'' +
				", Error=" + Error +
				", ErrorMessage='" + ErrorMessage + '\'' +
				", Locale='" + Locale + '\'' +
				", Found=" + Found +
				", Quality=" + Quality +
				", Results=" + Results +
				'}';
	}
}
