package com.drabeza.wp.api.fz.email.bean;

/**
 * Asks the server to send the welcome e-mail to a user, in the given language.
 */
public class EmailWelcomeRequest {

	private String email;

	private String name;

	private Language language;

	public EmailWelcomeRequest(String email, String name, Language language) {
		this.email = email;
		this.name = name;
		this.language = language;
	}
}
