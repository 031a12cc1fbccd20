package com.drabeza.hermes.sdk.exceptions;

/**
 * The Google Play billing service could not answer.
 */
public class GooglePlayException extends Exception {
	private static final long serialVersionUID = 1L;
}
