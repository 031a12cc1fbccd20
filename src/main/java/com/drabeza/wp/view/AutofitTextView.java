package com.drabeza.wp.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A TextView that shrinks its text to fit its bounds: the autofittextview library's, under the name
 * ButtonAutofitTextView extends.
 */
public class AutofitTextView extends me.grantland.widget.AutofitTextView {

	public AutofitTextView(Context context) {
		super(context);
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
