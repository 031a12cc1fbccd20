/*
 * Shows the tablet side-panel detail for a hotspot the device cannot browse through. It reads a
 * Hotspot from the HOTSPOT_EXTRA argument, and the hotspot's connected flag and type pick the
 * status light, icon, title, message and up to two buttons. Button handlers call disconnect,
 * connect or openBrowse. Both disconnect and connect report the hotspot back through the host's
 * OnHotspotSelect callback, if the host implements it. The WifiManager is captured in
 * onCreateView, so disconnect relies on the view having been created first.
 */
package com.drabeza.wp.ui.hotspotList.tablet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeza.wp.R;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.entities.HotspotType;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.util.FontUtils;
import com.drabeza.wp.util.FontUtils.FontFamily;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.view.ToastView;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.List;

public class NotConnectedContentDetailFragment extends HotspotContentDetailFragment {

	/**
	 * Root of the inflated panel layout; every branch in onCreateView looks up its child views
	 * through it.
	 */
	View viewHolder;
	/**
	 * Set in onCreateView and read only by disconnect, so disconnect must not run before the view
	 * exists.
	 */
	WifiManager wifiManager;
	/**
	 * Host callback; it stays null when the attached activity does not implement OnHotspotSelect,
	 * which is why disconnect and connect check it before use.
	 */
	OnHotspotSelect onHotspotSelect;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnHotspotSelect) {
			onHotspotSelect = (OnHotspotSelect) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		viewHolder = inflater.inflate(R.layout.fragment_not_connected_content_detail, null);

		final Activity activity = getActivity();
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		this.wifiManager = wifiManager;

		FontUtils.setRobotoFont(getActivity(), viewHolder.findViewById(R.id.fragment_not_connected_txt_status), FontFamily.ROBOTO_LIGHT);
		FontUtils.setRobotoFont(getActivity(), viewHolder.findViewById(R.id.fragment_not_connected_txt_title), FontFamily.ROBOTO_REGULAR);
		FontUtils.setRobotoFont(getActivity(), viewHolder.findViewById(R.id.fragment_not_connected_txt_message), FontFamily.ROBOTO_LIGHT);
		FontUtils.setRobotoFont(getActivity(), viewHolder.findViewById(R.id.fragment_not_connected_bt_1), FontFamily.ROBOTO_LIGHT);
		FontUtils.setRobotoFont(getActivity(), viewHolder.findViewById(R.id.fragment_not_connected_bt_2), FontFamily.ROBOTO_LIGHT);

		final ImageView imgIcoType = (ImageView) viewHolder.findViewById(R.id.fragment_not_connected_ico_type);
		final TextView txtMessage = (TextView) viewHolder.findViewById(R.id.fragment_not_connected_txt_message);
		final Button button1 = (Button) viewHolder.findViewById(R.id.fragment_not_connected_bt_1);
		final Button button2 = (Button) viewHolder.findViewById(R.id.fragment_not_connected_bt_2);

		// Without arguments, or without HOTSPOT_EXTRA, no branch runs and the layout is returned
		// with its default texts and buttons.
		Bundle extras = getArguments();
		if (extras != null && extras.containsKey("HOTSPOT_EXTRA")) {
			
			final Hotspot hotspot = (Hotspot) extras.getParcelable("HOTSPOT_EXTRA");

			// A connected hotspot shown here splits by type. SIGN_IN gets a yellow status with
			// Disconnect and Open browser buttons. Any other type gets a red status with
			// Disconnect only.
			if (hotspot.getConnected()) {
				if (hotspot.getType() == HotspotType.SIGN_IN) {
					
					((ImageView) viewHolder.findViewById(R.id.fragment_not_connected_img_sphere_light)).setImageResource(R.drawable.hotspot_lateral_panel_status_yellow);
					((TextView) viewHolder.findViewById(R.id.fragment_not_connected_txt_status)).setText(getString(R.string.connected_no_internet));
					imgIcoType.setImageResource(R.drawable.hotspot_lateral_panel_msg_icon_alert);
					txtMessage.setText(R.string.panel_text_sign_hotspot);
					button1.setBackgroundResource(R.drawable.selector_button_share);
					button1.setText(getString(R.string.disconnect));
					button1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							disconnect(hotspot);
						}
					});
					button2.setBackgroundResource(R.drawable.selector_button_yellow_panel);
					button2.setText(getString(R.string.open_browser));
					button2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Uses the activity captured above both for the package query and for
							// the fallback toast.
							openBrowse(activity);
						}
					});
				} else {
					((ImageView) viewHolder.findViewById(R.id.fragment_not_connected_img_sphere_light)).setImageResource(R.drawable.hotspot_lateral_panel_status_red);
					((TextView) viewHolder.findViewById(R.id.fragment_not_connected_txt_status)).setText(activity.getString(R.string.connected_no_internet));
					imgIcoType.setImageResource(R.drawable.hotspot_lateral_panel_msg_icon_alert);
					txtMessage.setText(getString(R.string.text_no_internet_connection_panel));
					button1.setBackgroundResource(R.drawable.selector_button_share);
					button1.setText(getString(R.string.disconnect));
					button1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							disconnect(hotspot);
						}
					});
					button2.setVisibility(View.GONE);
				}
			} else {
			
				// When not connected, the type picks the title and a single action button.
				// FREEZONE, SIGN_IN, FREEZONE_WHITELIST and SECURED all route that button to
				// connect; only its wording and style differ.
				TextView titleTextView = (TextView) viewHolder.findViewById(R.id.fragment_not_connected_txt_title);
				if (hotspot.getType() == HotspotType.FREEZONE) {
					titleTextView.setVisibility(View.VISIBLE);
					titleTextView.setText(getString(R.string.free_internet_upper));
					imgIcoType.setImageResource(R.drawable.hotspot_lateral_panel_msg_icon_freezone);
					txtMessage.setText(activity.getString(R.string.connect_get_free_internet));
					button2.setVisibility(View.GONE);
					button1.setBackgroundResource(R.drawable.selector_button_browse);
					button1.setText(getString(R.string.browse));
					button1.setTextColor(Color.WHITE);
					button1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// This cast throws ClassCastException if the host is not a
							// CommonActionBarActivity, which connect needs to build the connector.
							connect(hotspot, (CommonActionBarActivity) activity);
						}
					});

				} else if (hotspot.getType() == HotspotType.SIGN_IN || hotspot.getType() == HotspotType.FREEZONE_WHITELIST) {
					titleTextView.setVisibility(View.VISIBLE);
					titleTextView.setText(getString(R.string.signin_required_upper));
					imgIcoType.setImageResource(R.drawable.hotspot_lateral_panel_msg_icon_alert);
					txtMessage.setText(getString(R.string.panel_text_sign_hotspot));
					button2.setVisibility(View.GONE);

					button1.setBackgroundResource(R.drawable.selector_button_yellow_panel);
					button1.setText(getString(R.string.signin));
					button1.setTextColor(Color.WHITE);
					button1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							connect(hotspot, (CommonActionBarActivity) activity);
						}
					});

				} else if (hotspot.getType() == HotspotType.SECURED) {
					titleTextView.setVisibility(View.VISIBLE);
					titleTextView.setText(getString(R.string.private_hotspot));
					imgIcoType.setImageResource(R.drawable.hotspot_lateral_panel_msg_icon_private);
					txtMessage.setText(activity.getString(R.string.password_not_shared_yet));
					button2.setVisibility(View.GONE);
					button1.setBackgroundResource(R.drawable.selector_button_share);
					button1.setText(getString(R.string.type_password));
					button1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							connect(hotspot, (CommonActionBarActivity) activity);
						}
					});
				} else {
					// Any other type, WEAK_SIGNAL included, shows a failed test with both buttons
					// hidden. Only WEAK_SIGNAL gets its own message.
					titleTextView.setVisibility(View.VISIBLE);
					titleTextView.setText(getString(R.string.test_failed_upper));
					imgIcoType.setImageResource(R.drawable.hotspot_lateral_panel_msg_icon_alert);
					if(hotspot.getType() ==  HotspotType.WEAK_SIGNAL){
						txtMessage.setText(getString(R.string.signal_weak_to_connect));	
					}else{
						txtMessage.setText(getString(R.string.text_no_internet_connection_panel));	
					}
					button2.setVisibility(View.GONE);
					button1.setVisibility(View.GONE);
				}
			}
		}
		return viewHolder;
	}
	
		
	/**
	 * Opens the URL from R.string.open_browser_url in whatever app handles ACTION_VIEW, falling
	 * back to a no-browser toast. If the package query returns an empty list, no start is tried.
	 * If the query is unavailable or finds handlers, startActivity is attempted, and an
	 * ActivityNotFoundException is logged and leads to the same toast.
	 */
	public void openBrowse(Activity activity) {
	
		boolean showToast = false;
	    boolean safelyStarted = false;
	
	    // opens the configured URL in a browser
	    final Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.open_browser_url)));
	
	    // check if there is any app (including internal) that can handle the intent
	    final PackageManager packageManager = activity.getPackageManager();
	
	    if (packageManager != null) {
	        final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(browseIntent, 0);
	        if (resolveInfoList != null) {
	            // Example: zero resolving activities sets showToast, so the startActivity attempt
	            // below is skipped.
	            if (resolveInfoList.size() <= 0) {
	                showToast = true;
	            }
	        }
	    }
	
	    // try to start the activity unless no app can handle the intent
	    if (showToast == false) {
	        try {
	        	startActivity(browseIntent);
	            safelyStarted = true;
	        } catch (ActivityNotFoundException e) {
	            LogUtils.error(this, e);
	        }
	    }
	
	    // use custom toast if we couldn't safely start the intent
	    if (!safelyStarted) {
	        if (showToast == false) {
	        	showToast = true;
	        }
	    }
	
	    if (showToast) {
	        final ToastView toastOpenBrowserError = new ToastView(activity, R.string.no_browser, Toast.LENGTH_SHORT);
	        toastOpenBrowserError.show();
	    }
	}
	
	/**
	 * Disconnects or removes the network by its filtered SSID through WifiUtilities. It then marks
	 * this same Hotspot object as not connected before reporting it, so the host receives the
	 * updated flag.
	 */
	public void disconnect(Hotspot hotspot) {
		WifiUtilities.disconnectOrRemove(wifiManager, hotspot.getSsidFilted(), false);
		hotspot.setConnected(false);
		if(onHotspotSelect != null){
			onHotspotSelect.onHotspotUpdate(hotspot);
		}
	}
	
	/**
	 * Hands the hotspot and activity to a new HotspotListForTabletConnector and runs its
	 * hotspotSelectedToConnect step. It then reports the hotspot to the host without changing the
	 * hotspot itself.
	 */
	public void connect(Hotspot hotspot, CommonActionBarActivity activity){
		HotspotListForTabletConnector connector = new HotspotListForTabletConnector(hotspot, activity);
		connector.hotspotSelectedToConnect();
		if(onHotspotSelect != null){
			onHotspotSelect.onHotspotUpdate(hotspot);
		}
	}

}
