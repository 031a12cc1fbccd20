/*
 * Full-screen overlay that shows the tooltip layout and closes on any touch.
 */
package com.drabeza.wp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.drabeza.wp.R;

public class TooltipSharePass extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tooltip);

		// After the layout is set, the window attributes are widened to match the parent in both
		// directions.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Finishes on the first touch event of any kind, including the press down.
		finish();
		return super.onTouchEvent(event);
	}
}
