/*
 * Verdicts a scanned hotspot can receive; toLowerCase returns the constant's lowercased name.
 */
package com.drabeza.wp.entities;

public enum HotspotType {
	FREEZONE, FREEZONE_WHITELIST, SECURED, WEAK_SIGNAL, CONNECTION_FAILURE, NO_INTERNET, SIGN_IN;
	
	public String toLowerCase(){
		return name().toLowerCase();
	}
}
