package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x Graph request method (see {@link Session}).
 */
public enum HttpMethod {
	GET, POST
}
