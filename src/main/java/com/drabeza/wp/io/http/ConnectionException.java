package com.drabeza.wp.io.http;

/**
 * The server could not be reached.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = -4535312208430373544L;

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}
}
