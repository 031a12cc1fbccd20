package com.drabeza.hermes.billing;

/**
 * An in-app billing operation failed; the message tells why.
 */
public class IabException extends Exception {

	private static final long serialVersionUID = 1L;

	public IabException(IabResult result) {
		super(result.toString());
	}
}
