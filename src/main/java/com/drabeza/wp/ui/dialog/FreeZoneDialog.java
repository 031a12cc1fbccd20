/*
 * Full-screen, transparent, undimmed dialog. Its top band is freezoneTop high, and its bottom area
 * is padded by freezoneBottom minus the action bar height. Tapping the bottom area or any
 * uncovered part of the root reports onActionClick and dismisses. The top band and the close
 * button only dismiss. onDismiss is forwarded only when no action click was reported, so a
 * listener gets one of the two callbacks per dismissal, never both.
 */
package com.drabeza.wp.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.util.FontUtils;

public class FreeZoneDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * These values live only in fields, not in fragment arguments. A dialog re-created through the
	 * no-arg constructor therefore starts with zeros and no listener until the setters run.
	 */
	private CommonActionBarActivity activity;
	private int freezoneTop;
	private int freezoneBottom;
	private DialogListener dialogListener;
	/**
	 * Set once onActionClick has been reported, which suppresses the onDismiss callback.
	 */
	private boolean mActionClick;
	private int heitghActionBar;

	public static FreeZoneDialog show(CommonActionBarActivity activity, int freezoneTop, int freezoneBottom, int heitghActionBar) {

		FreeZoneDialog freeZoneFragment = null;

		// Returns null without showing anything when the activity is null, finishing or destroyed.
		if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

			freeZoneFragment = new FreeZoneDialog(activity, freezoneTop, freezoneBottom, heitghActionBar);
			FragmentManager fm = activity.getSupportFragmentManager();
			freeZoneFragment.show(fm, "dialog");
		}

		return freeZoneFragment;
	}

	public void setDialogListener(DialogListener listener) {
		this.dialogListener = listener;
	}

	public FreeZoneDialog(CommonActionBarActivity activity, int freezoneTop, int freezoneBottom, int heitghActionBar) {
		this.activity = activity;
		this.freezoneTop = freezoneTop;
		this.freezoneBottom = freezoneBottom;
		this.heitghActionBar = heitghActionBar;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_freezone, container, false);
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			// Title removal is requested before the dialog's content view is attached, which
			// requestFeature requires.
			window.requestFeature(Window.FEATURE_NO_TITLE);
			// The transparent background, the full-size layout and the cleared dim flag let the
			// inflated layout cover the screen with no grey scrim.
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setBackgroundDrawable(new ColorDrawable(0));
		}

		if (activity != null && view != null && !activity.isFinishing()) {

			EasyTracker.logEvent("hotspots_dialog_green_found");

			FontUtils.setRobotoFont(activity, view.findViewById(R.id.title_text), FontUtils.FontFamily.ROBOTO_LIGHT);
			FontUtils.setRobotoFont(activity, view.findViewById(R.id.message_text), FontUtils.FontFamily.ROBOTO_THIN);
			view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.abc_fade_in));

			View bkgTop = view.findViewById(R.id.background_top_frame);
			// The top band spans the full width and is exactly freezoneTop pixels high.
			RelativeLayout.LayoutParams bkgl = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, freezoneTop);
			bkgTop.setLayoutParams(bkgl);
			bkgTop.setOnClickListener(this);

			View bottom = view.findViewById(R.id.background_bottom);
			// For example, freezoneBottom 400 with heitghActionBar 56 gives 344 px of top padding.
			// If freezoneBottom is the smaller value, the padding goes negative.
			bottom.setPadding(0, (freezoneBottom - heitghActionBar), 0, 0);

			view.findViewById(R.id.background_bottom).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (dialogListener != null) {
						mActionClick = true;
						dialogListener.onActionClick();
					}
					dismiss();
				}
			});

			view.findViewById(R.id.background_bottom_close).setOnClickListener(this);

			View content = view.findViewById(R.id.dialog_content);

			// Swallow clicks on the content so they don't reach the background
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

			// Taps on the root that no child consumes act the same as taps on the bottom area.
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					if (dialogListener != null) {
						mActionClick = true;
						dialogListener.onActionClick();
					}
					dismiss();
				}

			});

		}
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Skipped after an action click so the listener is not told about both the action and the
		// dismissal.
		if (dialogListener != null && !mActionClick) {
			dialogListener.onDismiss();
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(View view) {
		dismiss();
	}

	@Override
	public void show(FragmentManager manager, String tag) {

		// Checked again here because show can be called directly. commitAllowingStateLoss keeps
		// the add from throwing after the activity has saved its state.
		if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.commitAllowingStateLoss();
		}
	}

	public interface DialogListener {
		void onActionClick();

		void onDismiss();
	}

	/**
	 * No-arg constructor used when the framework re-creates the fragment.
	 */
	public FreeZoneDialog() {
	}

	public void setActivity(CommonActionBarActivity activity) {
		this.activity = activity;
	}

	public void setFreezoneTop(int freezoneTop) {
		this.freezoneTop = freezoneTop;
	}

	public void setFreezoneBottom(int freezoneBottom) {
		this.freezoneBottom = freezoneBottom;
	}

}
