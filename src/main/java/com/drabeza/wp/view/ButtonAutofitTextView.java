/*
 * A button-styled autofit text view whose shorter constructors chain to the three-argument one,
 * passing the platform buttonStyle attribute as the default style.
 */
package com.drabeza.wp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RemoteViews;

@RemoteViews.RemoteView
public class ButtonAutofitTextView extends AutofitTextView {
 
	public ButtonAutofitTextView(Context context) {
		this(context, null);
	}
	
	public ButtonAutofitTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}
	
	public ButtonAutofitTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
