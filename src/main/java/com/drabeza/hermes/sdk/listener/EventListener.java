package com.drabeza.hermes.sdk.listener;

import java.io.Serializable;

/**
 * Outcome of an asynchronous SDK call: success, a server answer without success (try again), or
 * no answer at all (error).
 */
public interface EventListener extends Serializable {

	void handleSuccess();

	int handleTry();

	void handleError();
}
