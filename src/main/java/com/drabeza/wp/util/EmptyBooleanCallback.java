package com.drabeza.wp.util;

import com.drabeza.wp.LogWifiPass;

/**
 * Callback that only logs the error when the operation did not succeed.
 * 
 */
public class EmptyBooleanCallback implements Callback<Boolean> {

	@Override
	public void callback(Boolean success, Throwable e) {
		if (!success){
			LogWifiPass.error(this, e);
		}
	}

}
