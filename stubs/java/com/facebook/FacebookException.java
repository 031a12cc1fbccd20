package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x exception (see {@link Session}).
 */
public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}

	public FacebookException(Throwable throwable) {
		super(throwable);
	}
}
