/*
 * Whether a network is secured or open.
 */
package com.drabeza.wp.data.bean.common;

public enum WifiSecurity {
	SECURED, OPEN;
}
