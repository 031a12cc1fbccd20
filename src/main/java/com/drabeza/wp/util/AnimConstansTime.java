package com.drabeza.wp.util;

public class AnimConstansTime {

	/** Time animation of @{Keys} */
	public static final double ANIM_KEYS_SIMPLE_TIME = 1700;
	/** Multiply value for change time animation of @{Keys} */
	public static final double ANIM_KEYS_MULTIPLE = 1.0;
	/** Multiply value for change time animation of @{Waves} */
	public static final double ANIM_WAVES_MULTIPLE = 1.0;
	/** Multiply value for change time animation of @{List} */
	public static final double ANIM_LIST_MULTIPLE = 0.35;
	/** Multiply value for change time animation of @{List} for freezone */
	public static final double ANIM_LIST_MULTIPLE_FREEZONE = 1;

}
