/*
 * Read-only server result holding an array of PassResult entries, with CommonBean's fields.
 */
package com.drabeza.wp.data.bean.server.from;

import com.drabeza.wp.data.bean.common.CommonBean;

public class NearbyPassesResult extends CommonBean {
	private PassResult[] passes;

	public PassResult[] getPasses() {
		return passes;
	}
}
