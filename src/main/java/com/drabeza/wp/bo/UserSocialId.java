/*
 * Serializable pair of an account id and the SocialType it belongs to, such as the WP, ANDROID or
 * FB ids a user holds.
 */
package com.drabeza.wp.bo;

import com.drabeza.wp.data.bean.common.SocialType;

import java.io.Serializable;

public class UserSocialId implements Serializable {
	private static final long serialVersionUID = 8409082827243669359L;

	public String id;
	public SocialType type;
	
	
	public UserSocialId() {
		super();
	}


	public UserSocialId(String id, SocialType type) {
		super();
		this.id = id;
		this.type = type;
	}
}
