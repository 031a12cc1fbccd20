/*
 * Whether a network's password or passport is saved, or, when unsaved, whether it is shared.
 */
package com.drabeza.wp.data.bean.common;

public enum WifiStateInCloud {
	SAVED_PASSWORD, SAVED_PASSPORT, UNSAVED_SHARED, UNSAVED_UNSHARED;
}
