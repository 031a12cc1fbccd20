/*
 * Wraps child views in a frame layout and sets the public mMapIsTouched flag on every dispatched
 * touch event before passing it on as usual; nothing here ever clears it.
 */
package com.drabeza.wp.ui.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

	public TouchableWrapper(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		mMapIsTouched = true;
		return super.dispatchTouchEvent(event);
	}

	public boolean mMapIsTouched;
}
