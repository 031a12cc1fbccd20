package com.drabeza.orwell.event;

import android.content.Context;

public class UpdatePackageEvent extends Event {

	public UpdatePackageEvent(Context context) {
		super(UPDATE_PACKAGE_EVENT);
	}
}
