/*
 * Outgoing record of one attempt: how many seconds ago it happened and whether it succeeded; it
 * has setters and toString only.
 */
package com.drabeza.wp.data.bean.server.to;

public class Attempt {

	private Integer seconds_ago;
	private Boolean success;

	public void setSeconds_ago(Integer seconds_ago) {
		this.seconds_ago = seconds_ago;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	@Override
	public String toString() {
		return "Attempt{" +
				"seconds_ago=" + seconds_ago +
				", success=" + success +
				'}';
	}
}
