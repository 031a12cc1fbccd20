/*
 * Mutable holder for a push message: its PushInfoType, an entity name, a group count and an
 * owner's full name, each with a getter and setter.
 */
package com.drabeza.wp.data.bean.server.from;

public class PushInfo {
	private PushInfoType type;
	private String entity_name;
	/**
	 * Primitive int, so it reads 0 rather than null when never set.
	 */
	private int count_group;
	private String owner_full_name;

	public PushInfoType getType() {
		return type;
	}

	public void setType(final PushInfoType type) {
		this.type = type;
	}

	public String getEntity_name() {
		return entity_name;
	}

	public void setEntity_name(final String entity_name) {
		this.entity_name = entity_name;
	}

	public int getCount_group() {
		return count_group;
	}

	public void setCount_group(final int count_group) {
		this.count_group = count_group;
	}

	public String getOwner_full_name() {
		return owner_full_name;
	}

	public void setOwner_full_name(final String owner_full_name) {
		this.owner_full_name = owner_full_name;
	}
}
