/*
 * Batch of attempts plus a user_uuid, which HotspotAPI.connLog turns into a JSON string.
 */
package com.drabeza.wp.api.fz.connlog;

public class ConnectionAttempts {
	private ConnectionAttempt attempts[];
	private String user_uuid;

    public void setAttempts(ConnectionAttempt[] attempts) {
        this.attempts = attempts;
    }

    public void setUser_uuid(String user_uuid) {
        this.user_uuid = user_uuid;
    }
}
