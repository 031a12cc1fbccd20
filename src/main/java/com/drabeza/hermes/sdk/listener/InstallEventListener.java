package com.drabeza.hermes.sdk.listener;

import com.drabeza.hermes.sdk.bean.response.InstallPostResponse;

/**
 * Told how the install request of init ended.
 */
public interface InstallEventListener {

	void handleSuccess(InstallPostResponse response);

	void handleError(int errorCode, String errorDescription);
}
