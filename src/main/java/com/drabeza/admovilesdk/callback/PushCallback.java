/*
 * Two void hooks. When an implementation is passed to AdDrabezaSDK, its install() is called in
 * place of the built-in install step.
 */
package com.drabeza.admovilesdk.callback;

public interface PushCallback {
	void open();
	void install();
	
}
