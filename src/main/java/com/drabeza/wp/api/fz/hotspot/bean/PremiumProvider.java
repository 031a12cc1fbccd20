/*
 * Premium provider choices, with NONE meaning no provider.
 */
package com.drabeza.wp.api.fz.hotspot.bean;

public enum PremiumProvider {

	NONE, BOINGO, DRABEZA, HOTSPOT_SYS_AG
}
