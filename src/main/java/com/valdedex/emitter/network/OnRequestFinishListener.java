package com.valdedex.emitter.network;

/**
 * Told how a {@link Request} ended: a 2xx answer, or an error.
 */
public interface OnRequestFinishListener {

	void onFinsihOk();

	void onFinsihError();
}
