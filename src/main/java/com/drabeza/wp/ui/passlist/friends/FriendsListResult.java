/*
 * Holds a success flag together with a list of friend passes. Both are set once in the constructor
 * and returned unchanged by the getters.
 */
package com.drabeza.wp.ui.passlist.friends;

import com.drabeza.wp.data.bean.ui.VisualPass;

import java.util.ArrayList;

/**
 * Friends list result
 *
 */
public class FriendsListResult {
	private final boolean success;
	private final ArrayList<VisualPass> friends;
	
	public FriendsListResult(boolean success, ArrayList<VisualPass> friends) {
		super();
		this.success = success;
		this.friends = friends;
	}

	public boolean isSuccess() {
		return success;
	}

	public ArrayList<VisualPass> getFriends() {
		return friends;
	}
}
