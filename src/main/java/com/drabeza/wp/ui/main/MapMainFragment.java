/*
 * Map-style home screen built on MainCommonFragment, showing the count of networks in range and a
 * start button whose action depends on readiness. setIsAlreadyScanNetworks is called by the base
 * on the fallback timer and on scan results, and here on resume. It switches the button between
 * opening the hotspot list and showing a preparing toast. updateQuantityNetworksInRange writes the
 * count label.
 */
package com.drabeza.wp.ui.main;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeza.wp.R;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.ui.hotspotList.HotspotListActivity;
import com.drabeza.wp.util.FontUtils;
import com.drabeza.wp.util.FontUtils.FontFamily;
import com.drabeza.wp.view.ToastView;

import java.util.HashSet;
import java.util.List;

public class MapMainFragment extends MainCommonFragment {

	private View rootView; 
	private TextView txtQtdHotspots;
	private ToastView preparingToast;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base call returns no view, but it logs home_viewed and sets qtd.
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.fragment_map_scanner, container, false);
		// Falls back to getActivity when onAttach has not set the field.
		activity = activity == null ? (CommonActionBarActivity) getActivity() : activity;
		txtQtdHotspots = (TextView) rootView.findViewById(R.id.txtQtdHotspots);
	
		if(myWiFiManager != null){
			List<ScanResult> scanResults = myWiFiManager.getScanResults();
			// This first figure is the raw scan size, so three results sharing one SSID show 3
			// until a distinct count replaces it with 1, as onResume does.
			final int quantity = scanResults == null ? 0 : scanResults.size();
			updateQuantityNetworksInRange(quantity);
		}
	
		FontUtils.setRobotoFont(activity, rootView.findViewById(R.id.btnStartScan), FontFamily.ROBOTO_REGULAR);
		
		final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Below high density (under 240 dpi) this label uses the regular weight; otherwise it uses
		// light.
		if(displayMetrics.densityDpi < DisplayMetrics.DENSITY_HIGH){
			FontUtils.setRobotoFont(activity, rootView.findViewById(R.id.txtAvailableHotspots), FontFamily.ROBOTO_REGULAR); 
		}else{
			FontUtils.setRobotoFont(activity, rootView.findViewById(R.id.txtAvailableHotspots), FontFamily.ROBOTO_LIGHT); 
		}
		FontUtils.setRobotoFont(activity, txtQtdHotspots, FontFamily.ROBOTO_THIN);
		
		return rootView;
	}


	@Override
	public void setIsAlreadyScanNetworks(boolean status) {
		// Looks up the button on each call, so rootView must already be inflated; the base only
		// calls this after onCreateView.
		final Button btnStartScan = (Button) rootView.findViewById(R.id.btnStartScan);
		
		if(status){
			btnStartScan.setBackgroundResource(R.drawable.selector_button_test_scan_map);
			btnStartScan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, HotspotListActivity.class);
					// CLEAR_TOP reuses an existing HotspotListActivity in the task and finishes
					// any activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
		}else{
			btnStartScan.setBackgroundResource(R.drawable.home_screen_map_button_off);
			btnStartScan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The toast is created once and reused on repeated taps.
					if(preparingToast == null){
						preparingToast = new ToastView(activity, R.string.preparing_networks, Toast.LENGTH_LONG);
					}
					preparingToast.show();
				}
			});
		}
	}

	@Override
	public void updateQuantityNetworksInRange(Integer quantity) {
		txtQtdHotspots.setText(String.valueOf(quantity));
	}

	@Override
	public void onResume() {
		super.onResume();
		if(myWiFiManager != null){
			// startTime is 0 after onPause or after the ready event was logged, so on return the
			// button is enabled right away. On the first resume startTime is still set, so the
			// button stays off.
			setIsAlreadyScanNetworks(this.startTime == 0);
			List<ScanResult> scanResults = myWiFiManager.getScanResults();
			int qtd = 0;
			if(scanResults != null){
				// Uses the same distinct-SSID count as the base receiver, but blank filtered SSIDs
				// are not dropped first.
				final HashSet<String> hashNamesSSID = new HashSet<String>();
				for(ScanResult currentScanResult : scanResults){
					hashNamesSSID.add(currentScanResult.SSID);
				}
				qtd = hashNamesSSID.size();
			}
			updateQuantityNetworksInRange(qtd);
		}
	}
}
