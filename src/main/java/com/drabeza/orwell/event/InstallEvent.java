package com.drabeza.orwell.event;

import android.content.Context;

public class InstallEvent extends Event {

	public InstallEvent(Context context) {
		super(INSTALL_EVENT);
	}

	private InstallEvent(Event event) {
		super(event);
	}

	public static InstallEvent valueOf(Event event) {
		return event == null ? null : new InstallEvent(event);
	}
}
