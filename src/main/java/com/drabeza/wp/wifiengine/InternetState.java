package com.drabeza.wp.wifiengine;

/**
 * Internet states.
 *
 */
public enum InternetState{
	/**
	 * Internet wasn't tested.
	 */
	NOT_TESTED, 
	/**
	 * Valid Internet.
	 */
	VALID_INTERNET, 
	/**
	 * Invalid Internet.
	 */
	BAD_INTERNET;
}
