package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x authorization failure (see {@link Session}).
 */
public class FacebookAuthorizationException extends FacebookException {

	private static final long serialVersionUID = 1L;

	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
