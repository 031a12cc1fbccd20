package com.drabeza.wp.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public final class ViewUtility {

	private ViewUtility() {
	}

	/**
	 * Lets the view's parent hand it the touches that fall up to the given dp around the view, so a
	 * small view is easier to hit. The area is set once the view is laid out.
	 */
	public static void increaseTouchArea(final View view, final int dp) {
		final View parent = (View) view.getParent();
		parent.post(new Runnable() {
			@Override
			public void run() {
				final Rect area = new Rect();
				view.getHitRect(area);
				final int px = (int) ImageUtils.dpToPx(view.getContext(), dp);
				area.inset(-px, -px);
				parent.setTouchDelegate(new TouchDelegate(area, view));
			}
		});
	}
}
