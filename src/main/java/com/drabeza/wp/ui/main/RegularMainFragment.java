/*
 * Shows how many Wi-Fi networks are nearby and a round scan button with a looping scale animation
 * behind it. onCreateView inflates the layout and keeps rootView. setIsAlreadyScanNetworks,
 * updateQuantityNetworksInRange and the layout listener all read rootView, so they work only after
 * onCreateView has run. onResume recounts the scan results by distinct SSID and switches the
 * button between opening the hotspot list and showing a "preparing" toast. onViewCreated registers
 * a one-shot layout listener that sizes and places the button, the animated image and the counter
 * from the parent's measured height.
 */
package com.drabeza.wp.ui.main;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeza.wp.R;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.ui.hotspotList.HotspotListActivity;
import com.drabeza.wp.util.FontUtils;
import com.drabeza.wp.view.ButtonAutofitTextView;
import com.drabeza.wp.view.ToastView;

import java.util.HashSet;
import java.util.List;

/**
 * Fragment that represents the regular main view.
 */
public class RegularMainFragment extends MainCommonFragment {
    /**
     * Inflated layout kept for later lookups; it stays null until onCreateView has run.
     */
    private View rootView;
    private TextView txtQtdHotspots;
    private ImageView imageToScale;
    /**
     * Created on the first tap while networks are not ready, then reused for every later tap.
     */
    private ToastView preparingToast;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so rootView is already set when the layout listener is
        // attached.
        setPositionButtonOnScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_start_scanner, container, false);
        // Keeps an activity the parent class may already have set and falls back to the host
        // activity only when it is null.
        activity = (activity == null ? (CommonActionBarActivity) getActivity() : activity);

        ((TextView) rootView.findViewById(R.id.txtAvailableHotspots)).setText(R.string.detected_hotspots_quantity);
        txtQtdHotspots = (TextView) rootView.findViewById(R.id.txtQtdHotspots);

        // set image to scale animation
        imageToScale = (ImageView) rootView.findViewById(R.id.image_to_scale);
        imageToScale.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.wave_scale));

        if (myWiFiManager !=null) {
            List<ScanResult> results = myWiFiManager.getScanResults();
            // Shows the raw number of scan results here; onResume then replaces it with the count
            // of distinct SSIDs under the same null check.
            updateQuantityNetworksInRange(results != null ? results.size() : 0);
        }

        // set font

        FontUtils.setRobotoFont(activity, rootView.findViewById(R.id.txtQtdHotspots), FontUtils.FontFamily.ROBOTO_THIN);
        FontUtils.setRobotoFont(activity, rootView.findViewById(R.id.txtAvailableHotspots), FontUtils.FontFamily.ROBOTO_LIGHT);
        FontUtils.setRobotoFont(activity, rootView.findViewById(R.id.btnStartScan), FontUtils.FontFamily.ROBOTO_LIGHT);

        return rootView;
    }

    /**
     * On resume update the number of hotspots.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (myWiFiManager != null) {
            // Passes true only when startTime is zero; any other value gives the "preparing"
            // state.
            setIsAlreadyScanNetworks(startTime == 0);
            List<ScanResult> results = myWiFiManager.getScanResults();
            int totalHotspots = 0;
            if (results != null) {
                // Counts distinct SSIDs, so several access points that share a name count once.
                // For example, three results named A, A and B give 2.
                HashSet<String> hotspots = new HashSet<>();
                for (ScanResult result : results) {
                    hotspots.add(result.SSID);
                }
                totalHotspots = hotspots.size();
            }
            updateQuantityNetworksInRange(totalHotspots);
        }
    }

    @Override
    public void setIsAlreadyScanNetworks(boolean isAlreadyScanNetworks) {
        // Looked up on each call through rootView, so this must not run before onCreateView.
        ButtonAutofitTextView btnStartScan = (ButtonAutofitTextView) rootView.findViewById(R.id.btnStartScan);

        if(isAlreadyScanNetworks) {
            btnStartScan.setBackgroundResource(R.drawable.selector_button_test_scan);
            btnStartScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores the tap when the fragment is detached or its activity is finishing
                    // or destroyed, so no activity is started from a dead context.
                    if (!isAdded() || activity == null || activity.isFinishing() || activity.isDestroyed())
                        return;

                    Intent intent = new Intent(activity, HotspotListActivity.class);
                    // CLEAR_TOP drops any activities above an existing hotspot list instance
                    // instead of stacking a new one on top of them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

        } else {
            btnStartScan.setBackgroundResource(R.drawable.round_button_off);
            btnStartScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Built lazily and kept, so repeated taps reuse the same toast object.
                    if (preparingToast == null)
                        preparingToast = new ToastView(activity, R.string.preparing_networks, Toast.LENGTH_LONG);
                    preparingToast.show();
                }
            });
        }
    }

    @Override
    public void updateQuantityNetworksInRange(Integer qty) {
        // A null qty would be shown as the text "null", since String.valueOf takes it as an
        // Object.
        txtQtdHotspots.setText(String.valueOf(qty));
    }

    private void setPositionButtonOnScreen() {

        final View parent = rootView.findViewById(R.id.main_show_mask);

        // Single-element arrays let the anonymous listener write these values; the sizes read here
        // are replaced with the measured ones inside the listener.
        final int[] width = {parent.getWidth()};
        final int[] height = {parent.getHeight()};

        final ViewTreeObserver viewTreeObserver = parent.getViewTreeObserver();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // Removes itself first, so the layout below is applied only once and its own
                    // size changes do not run it again.
                    parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // parent dimension
                    width[0] = parent.getWidth();
                    height[0] = parent.getHeight();

                    // width and height of the button, relative to the parent height
                    double button_length = height[0] * 0.47639;

                    // The button is square with a side of 47.639% of the parent height. For
                    // example, a 1000 px tall parent gives 476.39, cast to 476.
                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams((int)button_length, (int)button_length);

                    // calc the left margin
                    // left = (w (correct) - w)/2
                    params.leftMargin = (int)((width[0]-button_length)/2.0);

                    // top = h * top
                    params.topMargin = (int)(height[0] * 0.41786);

                    // Find button - image that scale
                    ButtonAutofitTextView btnStartScan = (ButtonAutofitTextView)rootView.findViewById(R.id.btnStartScan);
                    btnStartScan.setLayoutParams(params);

                    if(imageToScale == null)
                        imageToScale = (ImageView) rootView.findViewById(R.id.image_to_scale);

                    // Gets the same params object as the button, so the animated image has exactly
                    // the button's size and position.
                    imageToScale.setLayoutParams(params);

                    // hotspots_counter - centered in the space above the find button
                    View counter = parent.findViewById(R.id.hotspots_counter);
                    RelativeLayout.LayoutParams position_counter = (RelativeLayout.LayoutParams) counter.getLayoutParams();
                    // Places the counter's centre halfway down the space above the button. With a
                    // 1000 px parent and a 100 px counter: (int)(417.86 / 2) = 208, minus 50,
                    // gives 158.
                    position_counter.topMargin = (int)(height[0] * 0.41786/2.0)
                            -(counter.getHeight()/2);

                    counter.setLayoutParams(position_counter);


                }
            });
        }
    }

}
