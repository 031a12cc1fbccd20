package com.drabeza.wp.ui.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabeza.wp.R;
import com.drabeza.wp.ui.speedtest.SpeedTestFragment;

/**
 * {@link android.support.v4.app.Fragment} responsible for shows the hotspot test bottom.
 */
public class HotspotDetailFragment extends SpeedTestFragment {

    /**
     * Interface to notify listeners about the click in the button to close the panel.
     */
    public interface OnCloseFullPanelDetail {

        /**
         * Action that happens when the close button is clicked.
         */
        void onClickClosePanel();
    }

    /**
     * Stays null when the host activity does not implement OnCloseFullPanelDetail, and the close
     * click then does nothing.
     */
    OnCloseFullPanelDetail onCloseFullPanelDetail;

    public HotspotDetailFragment() {
        // The constant passed here configures the parent SpeedTestFragment for this panel.
        super(6);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Check for the given interface implementation.
        if (activity instanceof OnCloseFullPanelDetail) {
            onCloseFullPanelDetail = (OnCloseFullPanelDetail) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The close button is optional in the parent's layout, so it is only shown and wired when
        // it exists.
        viewHolder = super.onCreateView(inflater, container, savedInstanceState);

        // Get the reference to the close button.
        View closePanelButton = viewHolder.findViewById(R.id.close_hotspot_detail_panel);

        // If it was found.
        if(null != closePanelButton) {

            // Set the button as visible.
            closePanelButton.setVisibility(View.VISIBLE);

            // Add a listener for the button click.
            closePanelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // If the listener is not null then notify about the close.
                    if(null != onCloseFullPanelDetail) {
                        onCloseFullPanelDetail.onClickClosePanel();
                    }
                }
            });
        }
        return viewHolder;
    }
}
