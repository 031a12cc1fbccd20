/*
 * Base class for tutorial pages. It keeps the host activity from onAttach and offers two hooks the
 * tutorial activity calls on page change. onBind sets the Next button label. onClickNext leaves
 * for the first screen when the page is the last one.
 */
package com.drabeza.wp.ui.tutorial;

import android.app.Activity;
import android.os.Handler;
import android.widget.Button;

import com.drabeza.wp.R;
import com.drabeza.wp.ui.UtilFlowUI;
import com.drabeza.wp.ui.common.CommonFragment;
import com.drabeza.wp.util.NetworkUtils;

public abstract class TutorialPageFragment extends CommonFragment {

    protected Activity activity;

    /**
     * Created when the fragment is constructed, on the thread that constructs it.
     */
    protected Handler handler = new Handler();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void onBind(final Button nextButton, boolean lastPage) {
        // If the page is not yet attached, onBind retries once after 1000 ms. If it is still
        // detached by then, the label is left unchanged.
        if (isAdded()) {
            nextButton.setText(getString(R.string.next));
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        nextButton.setText(getString(R.string.next));
                    }
                }
            }, 1000);
        }

    }

    public void onClickNext(boolean lastPage) {
        // Does nothing unless the page is the last one and attached. The fade override comes after
        // startActivity so it applies to this launch.
        if (isAdded() && lastPage) {
            startActivity(UtilFlowUI.getFirstScreenIntent(activity, NetworkUtils.hasAnyConnection()));
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            activity.finish();
        }
    }

}
