/*
 * BroadcastReceiver whose onReceive does nothing, so every delivered broadcast is ignored.
 */
package com.drabeza.wp.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScanReceiver extends BroadcastReceiver {
	
	public ScanReceiver() {
    }

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
