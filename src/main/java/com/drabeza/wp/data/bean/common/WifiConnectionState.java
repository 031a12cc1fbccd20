/*
 * Whether a network is connected, in range or out of range.
 */
package com.drabeza.wp.data.bean.common;

public enum WifiConnectionState {
	CONNECTED, IN_RANGE, NOT_IN_RANGE;
}
