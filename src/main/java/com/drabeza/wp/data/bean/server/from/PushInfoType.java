/*
 * Kinds of push message a PushInfo can carry.
 */
package com.drabeza.wp.data.bean.server.from;

public enum PushInfoType
{
	CREATE_PASS,
	UPDATE_PASS,
	FRIENDS_ENTER_APP;
}
