/*
 * Read-only server result that adds an array of Pass objects to CommonBean's fields.
 */
package com.drabeza.wp.data.bean.server.from;

import com.drabeza.wp.data.bean.common.CommonBean;
import com.drabeza.wp.data.bean.common.Pass;

public class PassesFromFriendsResultBean extends CommonBean {

	private Pass[] passes;

	public Pass[] getPasses() {
		return passes;
	}
}
