package com.drabeza.wp.wifiengine;

import java.util.EnumSet;

public enum Flag{
	/**
	 * Enforce disconnection before trying to connect.
	 */
	FORCE_DISCONNECTION,
	/**
	 * Stop the cycle as soon as finds the first network with valid Internet. 
	 */
	STOP_ASAP,
	/**
	 * Keep the previous network state.
	 */
	KEEP_PREVIOUS_STATE,
	/**
	 * Test the network even if it is previously configured.
	 */
	TEST_EVEN_IF_CONFIGURED;
	
	/**
	 * An empty set: no flag is enabled by default.
	 */
	public static final EnumSet<Flag> ALL_DEFAULT = EnumSet.noneOf(Flag.class);

}
