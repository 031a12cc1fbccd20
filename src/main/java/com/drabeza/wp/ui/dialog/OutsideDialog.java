/*
 * A plain dialog that cancels itself on any outside touch and reports every touch as unhandled.
 */
package com.drabeza.wp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

public class OutsideDialog extends Dialog {
	public OutsideDialog(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			cancel();
		}
		return false;
	}
}
