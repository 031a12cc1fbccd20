/*
 * Outgoing sync payload with two arrays: NewPassUpload entries under my_own_passes and
 * CollectedNetwork entries under my_friends_passes.
 */
package com.drabeza.wp.data.bean.server.to;

import java.util.Arrays;

public class SyncUpload {

	private NewPassUpload[] my_own_passes;
	private CollectedNetwork[] my_friends_passes;

	public NewPassUpload[] getMy_own_passes() {
		return my_own_passes;
	}

	public void setMy_own_passes(NewPassUpload[] my_own_passes) {
		this.my_own_passes = my_own_passes;
	}

	public CollectedNetwork[] getMy_friends_passes() {
		return my_friends_passes;
	}

	public void setMy_friends_passes(CollectedNetwork[] my_friends_passes) {
		this.my_friends_passes = my_friends_passes;
	}

	@Override
	public String toString() {
		// Each array prints through Arrays.asList so its elements show, and a null array prints as
		// null; the two ternaries only test null in opposite order.
		return "SyncUpload{" +
				"my_own_passes=" + (my_own_passes == null ? null : Arrays.asList(my_own_passes)) +
				", my_friends_passes=" + (my_friends_passes != null ? Arrays.asList(my_friends_passes) : null) +
				'}';
	}
}
