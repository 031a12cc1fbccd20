package com.drabeza.orwell.event;

import android.content.Context;

public class FreeZoneBackgroundEvent extends Event {

	public FreeZoneBackgroundEvent(Context context) {
		super(FREEZONE_BACKGROUND_EVENT);
	}
}
