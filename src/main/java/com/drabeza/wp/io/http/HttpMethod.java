/*
 * HTTP request methods passed to HttpHelper calls.
 */
package com.drabeza.wp.io.http;

public enum HttpMethod {
	GET, POST
}
