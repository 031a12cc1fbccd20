/*
 * First tutorial page. It inflates the welcome layout with a light Roboto font. Once its view
 * exists, it logs a welcome analytics event tagged with the current connection type, then saves an
 * install event through Orwell.
 */
package com.drabeza.wp.ui.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabeza.orwell.Orwell;
import com.drabeza.orwell.event.InstallEvent;
import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.util.ConnectivityUtils;
import com.drabeza.wp.util.FontUtils;

import java.util.HashMap;
import java.util.Map;

public class TutorialStep1Fragment extends TutorialPageFragment {
    private View viewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewHolder = inflater.inflate(R.layout.fragment_tutorial_step1, null);

        // The font helper needs the activity set in onAttach, so it runs only while the fragment
        // is attached.
        if (isAdded()) {
            FontUtils.setRobotoFont(activity, viewHolder, FontUtils.FontFamily.ROBOTO_LIGHT);
        }

        return this.viewHolder;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isAdded()) {
            Map<String, String> params = new HashMap<String, String>();
            // Wi-Fi is checked first, so a device on both Wi-Fi and mobile data reports "wifi". A
            // device on neither reports "offline".
            if (ConnectivityUtils.isConnectedWifi(activity)) {
                params.put("connection", "wifi");
            } else if (ConnectivityUtils.isConnectedMobile(activity)) {
                params.put("connection", "cellular");
            } else {
                params.put("connection", "offline");
            }
            EasyTracker.logEvent("tutorial_viewed_welcome", params);
            // Saved every time this view is created, for example again after the page is
            // recreated.
            new Orwell().saveEvent(new InstallEvent(activity));
        }
    }
}
