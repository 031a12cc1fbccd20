/*
 * Shows an AlertDialog whose content is a custom layout with a title, a message and either one
 * neutral button or a positive and negative pair. The constructor inflates the layout once and
 * caches its child views in a WPDialogHolder, and each setter then writes text or a click listener
 * into those cached views. Every button setter wraps the given listener so the dialog dismisses
 * before it runs. Each also switches which button layout is visible, so the last button setter
 * called decides between the one-button and two-button layouts.
 */
package com.drabeza.wp.ui.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeza.wp.R;

public class WPDialog extends AlertDialog {

	private View inflatedView;
	private WPDialogHolder holderView;
	
	public WPDialog(Context context) {
		super(context);
		
		this.holderView = new WPDialogHolder();
		this.inflatedView = this.getLayoutInflater().inflate(R.layout.dialog_buttons, null);
		
		// Zero spacing on all four sides lets the custom layout fill the dialog frame without the
		// default padding.
		this.setView(inflatedView, 0, 0, 0, 0);
		this.setInverseBackgroundForced(true);
		
		// Child views are looked up only once, here. An id missing from the layout leaves its
		// holder field null, and the matching setter then throws NullPointerException.
		holderView.setTitleText((TextView) inflatedView.findViewById(R.id.dialog_buttons_title_text));
		holderView.setMessageText((TextView) inflatedView.findViewById(R.id.dialog_buttons_message_text));
		
		holderView.setNeutralButtonText((TextView) inflatedView.findViewById(R.id.dialog_buttons_neutral_button_text));
		holderView.setNeutralButton((Button) inflatedView.findViewById(R.id.dialog_buttons_neutral_button));
		
		holderView.setPositiveButtonText((TextView) inflatedView.findViewById(R.id.dialog_buttons_positive_button_text));
		holderView.setPositiveButton((Button) inflatedView.findViewById(R.id.dialog_buttons_positive_button));

		holderView.setNegativeButtonText((TextView) inflatedView.findViewById(R.id.dialog_buttons_negative_button_text));
		holderView.setNegativeButton((Button) inflatedView.findViewById(R.id.dialog_buttons_negative_button));

		holderView.setOneButtonLayout((FrameLayout) inflatedView.findViewById(R.id.dialog_buttons_one_button_layout));
		holderView.setTwoButtonsLayout((LinearLayout) inflatedView.findViewById(R.id.dialog_buttons_two_buttons_layout));
	}

	public void setTitleText(final CharSequence text) {
		holderView.getTitleText().setText(text);
	}
	
	public void setMessageText(final CharSequence text) {
		holderView.getMessageText().setText(text);
	}

	public void setNeutralButton(final CharSequence text, final View.OnClickListener listener) {
		holderView.getNeutralButtonText().setText(text);
		holderView.getNeutralButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the caller's listener runs, so the listener need
				// not dismiss it. A null listener is accepted by the setter and only throws when
				// the button is clicked.
				dismiss();
				listener.onClick(v);
			}
		});
		
		// Choosing a neutral button hides the positive and negative pair, even if they were set
		// earlier.
		holderView.getOneButtonLayout().setVisibility(View.VISIBLE);
		holderView.getTwoButtonsLayout().setVisibility(View.GONE);
	}
	
	public void setPositiveButton(final CharSequence text, final View.OnClickListener listener) {
		holderView.getPositiveButtonText().setText(text);
		holderView.getPositiveButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClick(v);
			}
		});
	
		// Showing the pair hides the neutral layout. The negative setter makes the same switch, so
		// either setter alone shows both buttons, including one with no text or listener.
		holderView.getOneButtonLayout().setVisibility(View.GONE);
		holderView.getTwoButtonsLayout().setVisibility(View.VISIBLE);
	}
	
	public void setNegativeButton(final CharSequence text, final View.OnClickListener listener) {
		holderView.getNegativeButtonText().setText(text);
		holderView.getNegativeButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClick(v);
			}
		});
		
		holderView.getOneButtonLayout().setVisibility(View.GONE);
		holderView.getTwoButtonsLayout().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Caches the views found in the constructor so the setters don't search the layout again.
	 */
	private static class WPDialogHolder {
		private TextView 		titleText;
		private TextView		messageText;
		/**
		 * Each button has a separate label: text goes to the TextView and the click listener goes
		 * to the Button.
		 */
		private TextView		neutralButtonText;
		private Button			neutralButton;
		private TextView		positiveButtonText;
		private Button			positiveButton;
		private TextView		negativeButtonText;
		private Button			negativeButton;
		
		/**
		 * After any button setter runs, exactly one of these two containers is visible, chosen by
		 * the most recent setter.
		 */
		private FrameLayout		oneButtonLayout;
		private LinearLayout	twoButtonsLayout;

		public TextView getTitleText() {
			return titleText;
		}

		public void setTitleText(TextView titleText) {
			this.titleText = titleText;
		}

		public TextView getMessageText() {
			return messageText;
		}

		public void setMessageText(TextView messageText) {
			this.messageText = messageText;
		}

		public TextView getNeutralButtonText() {
			return neutralButtonText;
		}

		public void setNeutralButtonText(TextView neutralButtonText) {
			this.neutralButtonText = neutralButtonText;
		}

		public Button getNeutralButton() {
			return neutralButton;
		}

		public void setNeutralButton(Button neutralButton) {
			this.neutralButton = neutralButton;
		}

		public TextView getPositiveButtonText() {
			return positiveButtonText;
		}

		public void setPositiveButtonText(TextView positiveButtonText) {
			this.positiveButtonText = positiveButtonText;
		}

		public Button getPositiveButton() {
			return positiveButton;
		}

		public void setPositiveButton(Button positiveButton) {
			this.positiveButton = positiveButton;
		}

		public TextView getNegativeButtonText() {
			return negativeButtonText;
		}

		public void setNegativeButtonText(TextView negativeButtonText) {
			this.negativeButtonText = negativeButtonText;
		}

		public Button getNegativeButton() {
			return negativeButton;
		}

		public void setNegativeButton(Button negativeButton) {
			this.negativeButton = negativeButton;
		}

		public FrameLayout getOneButtonLayout() {
			return oneButtonLayout;
		}

		public void setOneButtonLayout(FrameLayout oneButtonLayout) {
			this.oneButtonLayout = oneButtonLayout;
		}

		public LinearLayout getTwoButtonsLayout() {
			return twoButtonsLayout;
		}

		public void setTwoButtonsLayout(LinearLayout twoButtonsLayout) {
			this.twoButtonsLayout = twoButtonsLayout;
		}
	}
}
