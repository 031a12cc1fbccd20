/*
 * Mutable holder for one notification: its numeric id, a group hash, an action type, display text,
 * a read flag, the related users and networks, and an update time. The full constructor sets every
 * field at once, each field also has a getter and a setter, and toString prints all of them for
 * logging. The two lists are kept by reference, so changes the caller makes to a list after
 * construction or after a setter call show through the getters.
 */
package com.drabeza.wp.data.bean.local.notification;

import com.drabeza.wp.data.bean.common.NotificationActionType;
import com.drabeza.wp.data.bean.local.user.User;

import java.util.List;

public class NotificationEntry {
	private long id;
	private int hashGroup;
	private NotificationActionType type;
	private String text;
	private boolean read;
	private List<User> friends;
	private List<Network> networks;
	private long updateTime;


	/**
	 * Nothing is checked here, so any object argument may be null.
	 */
	public NotificationEntry(long id, int hashGroup, NotificationActionType type, String text, boolean read, List<User> friends, List<Network> networks, long updateTime) {
		this.id = id;
		this.hashGroup = hashGroup;
		this.type = type;
		this.text = text;
		this.read = read;
		this.friends = friends;
		this.networks = networks;
		this.updateTime = updateTime;
	}


	public long getId() {
		return id;
	}

	public NotificationActionType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public boolean isRead() {
		return read;
	}

	public List<User> getFriends() {
		return friends;
	}

	public List<Network> getNetworks() {
		return networks;
	}

	public int getHashGroup() {
		return hashGroup;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setHashGroup(int hashGroup) {
		this.hashGroup = hashGroup;
	}

	public void setType(NotificationActionType type) {
		this.type = type;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setFriends(List<User> friends) {
		this.friends = friends;
	}

	public void setNetworks(List<Network> networks) {
		this.networks = networks;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public String toString() {
		// Lists print through their own toString, and a null list or text shows as null.
		return "NotificationEntry{" +
				"id=" + id +
				", hashGroup=" + hashGroup +
				", type=" + type +
				", text='" + text + '\'' +
				", read=" + read +
				", friends=" + friends +
				", networks=" + networks +
				", updateTime=" + updateTime +
				'}';
	}
}
