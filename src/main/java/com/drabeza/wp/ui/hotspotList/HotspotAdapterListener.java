/*
 * Callbacks a hotspot list raises to its host: hotspot taps, browse, connect, disconnect, unlock,
 * restarting the test and finished animations.
 */
package com.drabeza.wp.ui.hotspotList;

import android.view.View;

import com.drabeza.wp.entities.Hotspot;

public interface HotspotAdapterListener {
    public static final int START_TYPE = 0;
    public static final int FINISH_TYPE = 1;


    public void onClickBrowse(Hotspot hotspot);

    public void onConnectClick(View view, Hotspot hotspot);

    public void onClickDisconnectButton(Hotspot hotspot);

    public void onClickHotspot(View itemClicked, Hotspot hotspot);

    public void onClickRestarTest();

    public void onClickUnlock(Hotspot hotspot);

    public void onAnimationEnd(String ssid, int animationType);
}
