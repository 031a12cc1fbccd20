/*
 * Shows at most one detail panel, for a connected hotspot, inserted into rootView directly below
 * that hotspot's row. openHotspotPanel records the hotspot and builds the panel, and
 * closeHotspotPanel removes the panel and clears both fields. Which layout is used depends on the
 * hotspot's freezone, security, isSignHaveAccess and type values. The panel's buttons log
 * analytics events and forward clicks to the HotspotAdapterListener, when one is set.
 */
package com.drabeza.wp.ui.hotspotList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drabeza.wp.R;
import com.drabeza.wp.api.fz.hotspot.bean.HotspotSecurityType;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.entities.HotspotType;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.util.FontUtils;

public class HotspotPanelAdapter {

    private Hotspot hotspot;

    private final CommonActionBarActivity activity;

    private View viewPanel;
    private final LinearLayout rootView;
    private final HotspotAdapterListener listener;

    public HotspotPanelAdapter(final CommonActionBarActivity activity, final LinearLayout rootView, final
            HotspotAdapterListener listener) {
        this.activity = activity;
        this.rootView = rootView;
        this.listener = listener;
    }

    /**
     * Null while no panel is open.
     */
    public Hotspot getConnectedHotspot() {
        return hotspot;
    }

    public void openHotspotPanel(final Hotspot hotspot, View view) {
        // Does nothing if a panel is already open, if the hotspot is not connected, or if the view
        // is null. A non-null view must be the row's FrameLayout because of the cast.
        if (this.hotspot == null && hotspot.getConnected()) {
            final FrameLayout itemView = (FrameLayout) view;
            if (itemView != null && viewPanel == null) {
                // The field is assigned before building because getPanelFromHotspot reads it.
                // Inserting at the row's index plus one places the panel directly below the row.
                this.hotspot = hotspot;
                viewPanel = getPanelFromHotspot((FrameLayout) view);
                rootView.addView(viewPanel, rootView.indexOfChild(itemView) + 1);
            }
        }
    }

    /**
     * Closes the hotspot panel, if one is open.
     */
    public void closeHotspotPanel() {
        if (viewPanel != null) {
            rootView.removeView(viewPanel);
            hotspot = null;
            viewPanel = null;
        }
    }

    private View getPanelFromHotspot(FrameLayout panelViewHelper) {
        final ViewGroup viewPanel;

        // Three layouts: the full panel for freezone, secured or isSignHaveAccess hotspots, the
        // sign-in panel for the SIGN_IN type, and the unavailable panel for anything else.
        // Inflating with attachToRoot false leaves the insertion to openHotspotPanel.
        if (hotspot.isFreezone() || hotspot.getSecurityType() == HotspotSecurityType.SECURED || hotspot.isSignHaveAccess()) {
            viewPanel = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_hotspot_panel, panelViewHelper, false);

            View browseButton = viewPanel.findViewById(R.id.browse_button);

            browseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EasyTracker.logEvent("hotspot_panel_opened_browser");
                    if (listener != null) {
                        // This browse button passes null to the listener, whereas the sign-in
                        // panel's button passes the hotspot.
                        listener.onClickBrowse(null);
                    }
                }
            });

            // The unlock button stays hidden unless the hotspot is connected, secured and not
            // freezone. Its click hands the hotspot to onClickUnlock.
            if (hotspot != null && !hotspot.isFreezone() && hotspot.getConnected() && hotspot.getSecurityType() == HotspotSecurityType.SECURED) {

                EasyTracker.logEvent("hotspot_panel_shared_viewed");

                View unlockButtonView = viewPanel.findViewById(R.id.unlock_button);
                unlockButtonView.setVisibility(View.VISIBLE);
                unlockButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EasyTracker.logEvent("hotspot_panel_shared_hotspot");
                        if (listener != null) {
                            listener.onClickUnlock(hotspot);
                        }
                    }
                });
            } else {
                EasyTracker.logEvent("hotspot_panel_viewed");
            }

                // The SpeedometerAdapter is built on the panel view and is not kept in a field.
                new SpeedometerAdapter(activity, viewPanel, false);
        } else if(hotspot.getType() == HotspotType.SIGN_IN) {
            EasyTracker.logEvent("hotspot_signin_panel_viewed");

            viewPanel = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_hotspot_sign_panel, panelViewHelper, false);

            View textView = viewPanel.findViewById(R.id.panel_signin_text);
            FontUtils.setRobotoFont(activity, textView, FontUtils.FontFamily.ROBOTO_THIN);

            viewPanel.findViewById(R.id.disconnect_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    EasyTracker.logEvent("hotspot_signin_panel_disconnected");

                    if (listener != null) {
                        listener.onClickDisconnectButton(hotspot);
                    }
                }
            });

            viewPanel.findViewById(R.id.browse_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    EasyTracker.logEvent("hotspot_signin_panel_opened_browser");

                    if (listener != null) {
                        listener.onClickBrowse(hotspot);
                    }
                }
            });
        } else {

            EasyTracker.logEvent("hotspot_invalid_panel_viewed");

            viewPanel = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_hotspot_unavaible_panel, panelViewHelper, false);

            View textView = viewPanel.findViewById(R.id.panel_unavaible_text);
            FontUtils.setRobotoFont(activity, textView, FontUtils.FontFamily.ROBOTO_THIN);


            viewPanel.findViewById(R.id.disconnect_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    EasyTracker.logEvent("hotspot_invalid_panel_disconnected");

                    if (listener != null) {
                        listener.onClickDisconnectButton(hotspot);
                    }
                }
            });
        }

        // Applied in all three cases, so each layout needs an arrow_image view and the row needs a
        // layout_left view.
        setArrowOnPanel(panelViewHelper, viewPanel);

        return viewPanel;
    }

    private void setArrowOnPanel(View row, View viewPanel) {
        View leftLayout = row.findViewById(R.id.layout_left);
        View arrouView = viewPanel.findViewById(R.id.arrow_image);
        ViewGroup.LayoutParams layoutParams = arrouView.getLayoutParams();
        // Sets the arrow to the width of the row's left layout, and getWidth returns 0 if the row
        // has not been laid out yet. The params are changed in place before the panel is added to
        // rootView.
        layoutParams.width = leftLayout.getWidth();
    }
}
