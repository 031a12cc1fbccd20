/*
 * Two security classes for a hotspot: open or secured.
 */
package com.drabeza.wp.api.fz.hotspot.bean;

public enum HotspotSecurityType {

	OPEN, SECURED
}
