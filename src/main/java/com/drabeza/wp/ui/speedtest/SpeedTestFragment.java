/*
 * Speed test screen for the current Wi-Fi connection. It shows the network name, a signal icon
 * picked by signal level, and a row of favourite app shortcuts. The shortcut count comes from the
 * constructor argument, which is stored in the fragment arguments and read back in onCreateView.
 * App icons are loaded in an AsyncTask. The result is applied only if the fragment and its
 * activity are still alive. Slots left without an app are hidden. onViewCreated attaches a
 * SpeedometerAdapter to the same inflated view.
 */
package com.drabeza.wp.ui.speedtest;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.favoriteapps.FavoritesAppConfig;
import com.drabeza.wp.favoriteapps.InstalledApp;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.ui.hotspotList.SpeedometerAdapter;
import com.drabeza.wp.util.FontUtils;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.List;

public class SpeedTestFragment extends Fragment {

    /**
     * Argument key under which the shortcut count survives fragment recreation.
     */
    private static final String MAX_SHORT_CUTS = "MAX_SHORT_CUTS";

    private CommonActionBarActivity activity;
    protected View viewHolder;
    /**
     * Default count used when no arguments carry one.
     */
    private int maxShortCuts = 4;

    /**
     * Used when the system recreates the fragment; the count is then restored from the arguments.
     */
    public SpeedTestFragment() {

    }

    public SpeedTestFragment(int maxShortCuts) {
        this.maxShortCuts = maxShortCuts;
        // Kept in the arguments, which the system hands back to a recreated fragment.
        Bundle arguments = new Bundle();
        arguments.putInt(MAX_SHORT_CUTS, maxShortCuts);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            // Arguments take precedence over the field, falling back to its current value if the
            // key is missing.
            this.maxShortCuts = getArguments().getInt(MAX_SHORT_CUTS, maxShortCuts);
        }
        this.viewHolder = inflater.inflate(R.layout.fragment_speed_test, null);
        this.activity = (CommonActionBarActivity) getActivity();

        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentConnectedWifi = wifiManager.getConnectionInfo();
        if (currentConnectedWifi != null) {
            TextView txtHotspotName = (TextView) viewHolder.findViewById(R.id.fragment_speed_txt_name_hotspot);
            txtHotspotName.setText(WifiUtilities.filterSsid(currentConnectedWifi));
            // Drawables indexed by signal level, so getLevelSignal must stay within this array's
            // length.
            TypedArray wifiExibitionArray = activity.getResources().obtainTypedArray(R.array.wifi_signals_big);
            if (wifiExibitionArray != null) {
                // The scan entry is found by matching the connected network's BSSID against the
                // latest scan results.
                ScanResult scanSelectedHotspot = WifiUtilities.findScanResultByMac(wifiManager.getScanResults(), currentConnectedWifi.getBSSID());
                Hotspot selectedHostspot = new Hotspot(activity);
                selectedHostspot.updateInfo(scanSelectedHotspot);
                ImageView imgWifiSignal = (ImageView) viewHolder.findViewById(R.id.fragment_speed_img_wifi_signal);
                imgWifiSignal.setImageDrawable(wifiExibitionArray.getDrawable(selectedHostspot.getLevelSignal()));
            }
        }

        FontUtils.setRobotoFont(activity, viewHolder.findViewById(R.id.fragment_speed_txt_name_hotspot), FontUtils.FontFamily.ROBOTO_LIGHT);
        FontUtils.setRobotoFont(activity, viewHolder.findViewById(R.id.fragment_speed_txt_connected_now), FontUtils.FontFamily.ROBOTO_LIGHT);

        // Loading the icons runs off the main thread; onPostExecute then touches views back on it.
        new AsyncTask<Void, Void, List<InstalledApp>>() {
            @Override
            protected List<InstalledApp> doInBackground(Void... params) {

                // The list holds at most maxShortCuts priority apps, each with its icon loaded.
                return InstalledApp.loadIcons(activity,FavoritesAppConfig.getPriorityApps(activity,maxShortCuts));
            }

            @Override
            protected void onPostExecute(final List<InstalledApp> installedApps) {

                // The fragment may have been detached while the task ran, and getResources would
                // then fail below.
                if (!isAdded()) {
                    return;
                }

                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }


                for (int i=0;i<installedApps.size();i++){
                    // Slot views are found by name, icon_app_favorite_0, _1 and so on. The layout
                    // therefore needs one id per possible slot; a missing id gives a null view,
                    // which is skipped.
                    int resID = activity.getResources().getIdentifier(String.format("icon_app_favorite_%d", i), "id", activity.getPackageName());
                    final InstalledApp app = installedApps.get(i);
                    ImageView appImageView = (ImageView) viewHolder.findViewById(resID);
                    if (appImageView!=null) {
                        appImageView.setImageDrawable(app.getIcon());
                        appImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToFavoriteApp(app.getPackageName());
                            }
                        });
                    }
                }

                // Hide the unused shortcut slots
                for (int i = maxShortCuts-installedApps.size(); i > 0; i--) {
                    int resID = getResources().getIdentifier(String.format("icon_app_favorite_%d", maxShortCuts - i), "id", activity.getPackageName());
                    viewHolder.findViewById(resID).setVisibility(android.view.View.GONE);
                }
            }
        }.execute();
        return viewHolder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has returned, so viewHolder and activity are already set.
        new SpeedometerAdapter(activity, viewHolder, true);
    }

    /**
     * Opens the app through its launch intent. Any exception thrown by the lookup or by the launch
     * is logged and swallowed.
     */
    private void goToFavoriteApp(String packageName) {
        PackageManager packageManager = null;
        if (this.activity != null) {
            packageManager = this.activity.getPackageManager();
        }

        if (packageManager != null) {
            try {
                Intent i = packageManager.getLaunchIntentForPackage(packageName);
                startActivity(i);
            } catch (Exception e) {
                LogUtils.error(this,e);
            }
        }
    }

}
