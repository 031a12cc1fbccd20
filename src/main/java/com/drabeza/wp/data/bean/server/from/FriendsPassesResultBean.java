/*
 * Server result that adds, to CommonBean's fields, a list of pass counts per friend and a total.
 */
package com.drabeza.wp.data.bean.server.from;

import com.drabeza.wp.data.bean.common.CommonBean;

import java.util.List;

public class FriendsPassesResultBean extends CommonBean {

	private List<Long> passesOfEachFriend;
	/**
	 * Starts at zero, so getTotalPasses returns 0 rather than null until a total is set.
	 */
	private Long totalPasses = 0l;

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this bean.
	 */
	public List<Long> getPassesOfEachFriend() {
		return passesOfEachFriend;
	}

	public void setPassesOfEachFriend(List<Long> passesOfEachFriend) {
		this.passesOfEachFriend = passesOfEachFriend;
	}

	public Long getTotalPasses() {
		return totalPasses;
	}

	public void setTotalPasses(Long totalPasses) {
		this.totalPasses = totalPasses;
	}

	@Override
	public String toString() {
		return "FriendsPassesResultBean{" +
				"totalPasses=" + totalPasses +
				", passesOfEachFriend=" + passesOfEachFriend +
				'}';
	}
}
