/*
 * Second tutorial page: inflates its layout, applies the light Roboto font to its text, and reacts
 * to the shared next button that the tutorial passes in through onBind and onClickNext. On the
 * last page the button reads start and leaves the tutorial for the first app screen.
 */
package com.drabeza.wp.ui.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drabeza.wp.R;
import com.drabeza.wp.ui.UtilFlowUI;
import com.drabeza.wp.util.FontUtils;

public class TutorialStep2Fragment extends TutorialPageFragment {

	public static final int INDEX_STEP_2_TUTORIAL = 1;

	private View viewHolder;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		this.viewHolder = inflater.inflate(R.layout.fragment_tutorial_step2, null);

		if(isAdded()) {
			FontUtils.setRobotoFont(activity, this.viewHolder, FontUtils.FontFamily.ROBOTO_LIGHT);
		}

		return this.viewHolder;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onBind(final Button nextButton, final boolean lastPage) {
		// The label depends only on lastPage: start on the final page, next otherwise.
		nextButton.setText((lastPage ? R.string.start : R.string.next));
	}

	@Override
	public void onClickNext(final boolean lastPage) {
		if(lastPage) {
			// Only the last page acts here; finishing the activity after starting the next one
			// removes the tutorial from the back stack.
			startActivity(UtilFlowUI.getFirstScreenIntent(this.activity, false));
			this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			this.activity.finish();
		}
	}

}
