package com.drabeza.hermes.sdk.exceptions;

/**
 * The Hermes server could not be reached; the request is kept for replay.
 */
public class HermesServerException extends Exception {
	private static final long serialVersionUID = 1L;
}
