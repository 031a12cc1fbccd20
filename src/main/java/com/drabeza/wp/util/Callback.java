/*
 * Receives an operation's result together with any error it raised.
 */
package com.drabeza.wp.util;

/**
 * Callback interface.
 * 
 */
public interface Callback<T> {

	void callback(T result, Throwable error);
}
