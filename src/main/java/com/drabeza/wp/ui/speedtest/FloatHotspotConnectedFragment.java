/*
 * A small floating panel that names the Wi-Fi network the device is currently connected to. It
 * opens the speed test screen when tapped. The SSID comes from the system WifiManager's connection
 * info and passes through WifiUtilities.filterSsid before display. A tap logs an analytics event
 * and then starts SpeedTestActivity with a fade transition.
 */
package com.drabeza.wp.ui.speedtest;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.util.FontUtils;
import com.drabeza.wp.wifiengine.WifiUtilities;

/**
 * Possui o layout exibido ao usuário quando ele está conectado a um
 * hotspot, logo ele pode
 * clicar neste layout e ir para a tela de teste de velocidade.
 *
 */

public class FloatHotspotConnectedFragment extends Fragment {

    protected View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        this.view = inflater.inflate(R.layout.fragment_float_speedtest_map, null);

        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentConnectedWifi = wifiManager.getConnectionInfo();
        // With no connection info, the name label keeps whatever text the layout gives it.
        if (currentConnectedWifi != null) {
            TextView txtHotspotName = (TextView) view.findViewById(R.id.float_speedtest_txt_name_hotspot);
            txtHotspotName.setText(WifiUtilities.filterSsid(currentConnectedWifi));
        }

        view.findViewById(R.id.float_speedTest_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EasyTracker.logEvent("click_on_float_panel_hotspots_connected");
                startActivity(new Intent(getActivity(), SpeedTestActivity.class));
                // Must run right after startActivity so the fade replaces the default transition
                // for that launch.
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // The hotspot name and the "connected now" label get different Roboto weights.
        FontUtils.setRobotoFont(getActivity(), view.findViewById(R.id.float_speedtest_txt_name_hotspot), FontUtils.FontFamily.ROBOTO_REGULAR);
        FontUtils.setRobotoFont(getActivity(), view.findViewById(R.id.float_test_speed_txt_connected_now), FontUtils.FontFamily.ROBOTO_LIGHT);

        return this.view;
    }


}
