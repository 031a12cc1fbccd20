package com.drabeza.wp.data.bean.local.user;

import com.drabeza.wp.data.bean.common.SocialType;

import java.io.Serializable;

/**
 * Identifies a user by id plus social type; two fields are public and mutable, and the no-arg
 * constructor leaves both null.
 */
public class UserId implements Serializable {
	/**
	 * Fixed so serialized instances stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 8409082827243669359L;

	public String id;
	public SocialType type;

	public UserId() {
	};

	public UserId(String id, SocialType type) {
		this.id = id;
		this.type = type;
	}

	/**
	 * Two ids are the same user when id and social type match, so sets keep one of them.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof UserId)) {
			return false;
		}
		UserId userId = (UserId) other;
		return (id == null ? userId.id == null : id.equals(userId.id)) && type == userId.type;
	}

	@Override
	public int hashCode() {
		return 31 * (id == null ? 0 : id.hashCode()) + (type == null ? 0 : type.hashCode());
	}
}
