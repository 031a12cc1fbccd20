package com.drabeza.orwell.event;

import android.content.Context;

public class ConnectEvent extends Event {

	public ConnectEvent(Context context) {
		super(CONNECT_EVENT);
	}
}
