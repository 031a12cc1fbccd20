package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3.x Graph user (see com.facebook.Session): the user's id and name.
 */
public interface GraphUser extends GraphObject {

	String getId();

	String getName();
}
