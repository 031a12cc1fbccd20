/*
 * Feed Action payload naming a friend id and a network MAC and name.
 */
package com.drabeza.wp.data.bean.local.feed;

public class MyFriendUnlockANetwork implements Action {

	private String which_friend_id;
	private String which_network_mac;
	private String which_network_name;
}
