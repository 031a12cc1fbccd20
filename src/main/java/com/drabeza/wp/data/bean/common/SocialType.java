/*
 * Account kinds a user id can come from.
 */
package com.drabeza.wp.data.bean.common;

public enum SocialType {
	FB, ANDROID, WP;
}
