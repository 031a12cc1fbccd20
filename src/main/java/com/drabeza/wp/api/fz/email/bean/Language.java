/*
 * Supported languages, each holding its full English name.
 */
package com.drabeza.wp.api.fz.email.bean;

public enum Language {
	PT("Portuguese"), EN("English"), ES("Spanish");

	private String language;

	private Language(String l) {
		this.language = l;
	}

}
