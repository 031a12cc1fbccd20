/*
 * Names the two screens the holder shows, plus NONE when none is chosen.
 */
package com.drabeza.wp.ui.holder;

public enum HolderActivityStates {

	CELL_PHONE_PASSBOOK,
	CELL_PHONE_FRIENDS,
	NONE
}
