/*
 * Top level of a geocoding call's answer: the result set and its language.
 */
package com.drabeza.wp.data.bean.yahoo;

public class CallResult {
	public ResultSet ResultSet;
	public String lang;
	
	@Override
	public String toString() {
		return "CallResult{" +
				"lang='" + lang + '\'' +
				", ResultSet=" + ResultSet +
				'}';
	}
}
