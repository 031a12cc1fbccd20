package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x session states (see {@link Session}).
 */
public enum SessionState {
	OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
