package com.drabeza.wp.ui.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabeza.wp.R;
import com.drabeza.wp.ui.speedtest.FloatHotspotConnectedFragment;

/**
 * Fragment responsible for show the initial information about the hotspot.
 */
public class FloatHotspotFragment extends FloatHotspotConnectedFragment {

    /**
     * Interface to notify listeners about the click in the button to open the map panel.
     */
    public interface OnOpenFullPanelDetail {
        /**
         * On click open panel action.
         */
        void onClickOpenPanel();
    }

    /**
     * Stays null when the host activity does not implement the interface, so clicks are then
     * ignored.
     */
    private OnOpenFullPanelDetail onOpenFullPanelDetail;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnOpenFullPanelDetail) {
            onOpenFullPanelDetail = (OnOpenFullPanelDetail)activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the view; the click handler is attached afterwards so it can use
        // that view.
        view = super.onCreateView(inflater, container, savedInstanceState);
        // Initiate button click.
        view.findViewById(R.id.float_speedTest_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each click because the host may not implement OnOpenFullPanelDetail.
                if (null != onOpenFullPanelDetail) {
                    onOpenFullPanelDetail.onClickOpenPanel();
                }
            }
        });
        return view;
    }
}
