/*
 * Four constants naming pass list kinds: PASSBOOK, WIFI_SCAN, FRIENDS and FRIEND.
 */
package com.drabeza.wp.ui.passlist;

public enum PassListType {
	PASSBOOK, WIFI_SCAN, FRIENDS, FRIEND;
}
