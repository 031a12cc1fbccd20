/*
 * A serializable base for authentication results, where each subclass reports a status, meant to
 * be one of the three constants, and an identifier, and a factory returns the NonAuthentication
 * case.
 */
package com.drabeza.wp.wifiengine;

import java.io.Serializable;

public abstract class AuthenticationInfo implements Serializable {

	private static final long serialVersionUID = -5832406767152162208L;
	
	public static final int AUTHENTICATION_SUCCESS = 0;
	public static final int AUTHENTICATION_ERROR = 1;
	public static final int NONAUTHENTICATION = 2;
	
	abstract public int getStatus();
	
	abstract public String getIdentifier();
	
	public static AuthenticationInfo createNonAuthentication() {
		return new NonAuthentication();
	}
}
