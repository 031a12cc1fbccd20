package com.drabeza.hermes.sdk.exceptions;

/**
 * The install request gave no user id.
 */
public class InstallException extends Exception {
	private static final long serialVersionUID = 1L;
}
