/*
 * Shows a titled dialog fragment and logs an analytics event each time its view is built. When a
 * connection is reported, it fetches up to five nearby hotspots on a background thread and renders
 * a static map image with their pins. Tapping that image opens the map screen at the given
 * location. Without a connection, location or usable result, the map area is hidden. `show()` must
 * set the connection flag and location before the fragment is shown, because `onCreateView` reads
 * them. Every cancel path ends in `onCancel`, which notifies the listener's `onDismiss`.
 */
package com.drabeza.wp.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;
import com.drabeza.wp.api.fz.hotspot.HotspotAPI;
import com.drabeza.wp.api.fz.hotspot.bean.GeoHotspotBean;
import com.drabeza.wp.api.fz.hotspot.bean.request.NearbyHotspotsRequest;
import com.drabeza.wp.api.fz.hotspot.bean.response.NearbyHotspotsResponse;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.listeners.DialogQuestionListener;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.ui.map.MapActivity;
import com.drabeza.wp.ui.map.StaticMapFragment;
import com.drabeza.wp.util.FontUtils;

import java.util.List;

public class NoFreezoneDialog extends GenericDialog {

	/**
	 * Passed as the maximum result count of the nearby-hotspots request.
	 */
	private static final int MAX_NEARBY_API_RESULT = 5;
	private DialogQuestionListener dialogQuestionListener;
	/**
	 * Cached from `getDialog()` in `onCreateView`; it is null when the fragment is not shown as a
	 * dialog.
	 */
	private Dialog dialog;
	
	private boolean hasConnection;
	private Location location;
	
	/**
	 * Assigns the fields directly and then shows the fragment under the tag "dialog". The instance
	 * is returned so the caller can dismiss it later.
	 */
	public static NoFreezoneDialog show(CommonActionBarActivity activity, boolean hasConnection, Location location, DialogQuestionListener dialogQuestionListener) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		NoFreezoneDialog inputDialog = new NoFreezoneDialog();
		inputDialog.dialogQuestionListener = dialogQuestionListener;
		inputDialog.activity = activity;
		inputDialog.hasConnection = hasConnection;
		inputDialog.location = location;
		inputDialog.show(fragmentManager, "dialog");
		return inputDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.viewHolder = inflater.inflate(R.layout.fragment_no_freezone_dialog, container, false);
		this.activity = (CommonActionBarActivity) getActivity();
		dialog = getDialog();

		if(dialog != null) {
			// `requestFeature` only works before the window gets its content, which is why it runs
			// here while the view is still being built.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		
		EasyTracker.logEvent("hotspots_dialog_no_green_found");
		
		FontUtils.setRobotoFont(activity, viewHolder.findViewById(R.id.titleDialog), FontUtils.FontFamily.ROBOTO_LIGHT);
		FontUtils.setRobotoFont(activity, viewHolder.findViewById(R.id.firstTextDialog), FontUtils.FontFamily.ROBOTO_THIN);
		FontUtils.setRobotoFont(activity, viewHolder.findViewById(R.id.secondTextDialog), FontUtils.FontFamily.ROBOTO_THIN);
		
		View btnCLose = viewHolder.findViewById(R.id.btnClose);
		if(btnCLose != null) {
			btnCLose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}
		
		// On API 14 and later, outside taps are handled inside the layout: the full-size
		// background view cancels, and the content view consumes its own clicks so they never
		// reach the background. On older versions, the window is made transparent and touches
		// outside it are passed on as outside events instead of being blocked.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			View dialogBackground = viewHolder.findViewById(R.id.dialog_background);
			if(dialogBackground != null) {
				dialogBackground.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dialog != null) {
							dialog.cancel();
						}
					}
				});
			}
			
			View dialogContent = viewHolder.findViewById(R.id.dialog_content);
			if(dialogContent != null) {
				dialogContent.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Swallow clicks on the content so they don't cancel the dialog
					}
				});
			}
		} else {
			if(dialog != null) {
				Window window = dialog.getWindow();
				if(window != null) {
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						          | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
				}
			}
		}
		
		// Offline, the map area is hidden at once and no background thread is started.
		if (hasConnection) {
			plotPins();
		} else {
			viewHolder.findViewById(R.id.layoutMap).setVisibility(View.GONE);
		}
		
		return viewHolder;
	}
	
    /**
     * Runs the request and the bitmap building off the UI thread. Every outcome is posted back
     * with `runOnUiThread`, because views may only be changed on the UI thread. Each failure
     * branch hides `layoutMap`.
     */
    private void plotPins() {
    	
    	new Thread (new Runnable() {
			
			@Override
			public void run() {
				if (location != null) {
					Double lat = location.getLatitude();
		    		Double lon = location.getLongitude();
		    		
		    		//Else, set with default location
				    if (lat == null || lon == null) {
				    	lat = Double.valueOf(activity.getString(R.string.map_default_lat));
				    	lon = Double.valueOf(activity.getString(R.string.map_default_lon));
				    }
				    LatLng latLng = new LatLng(lat, lon);
				    NearbyHotspotsRequest request = new NearbyHotspotsRequest();
					request.setLat(lat);
					request.setLon(lon);
					
					// The request carries the app's version code and the result cap.
					request.setApk(FreeZone.getInstance().getVersionCode());
					request.setMaxResult(MAX_NEARBY_API_RESULT);
					NearbyHotspotsResponse nearbyHotspotsResponse = HotspotAPI.geoNearby(request);
					
					if (nearbyHotspotsResponse != null && nearbyHotspotsResponse.isSuccess()) {
						List<GeoHotspotBean> hotspotList = nearbyHotspotsResponse.getHotspots();
						// The image is centred on the location, with the returned hotspots drawn
						// as pins.
						final Bitmap map = StaticMapFragment.getStaticMapImage(activity, 
								latLng.latitude, latLng.longitude, "http://images.example/pins/ico_pin_map-mini.png", hotspotList);
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The response can arrive after the dialog or activity has gone.
								// The view is only touched if both are still alive and a bitmap
								// was produced; otherwise the map area is hidden.
								if (map != null && (!activity.isFinishing() && !activity.isDestroyed()) && NoFreezoneDialog.this.isAdded()) {
									ImageView staticMapImg = (ImageView) viewHolder.findViewById(R.id.staticMap);
									staticMapImg.setImageBitmap(map);
									viewHolder.findViewById(R.id.staticMap).setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// Checked again at tap time, since the tap can come
											// long after the image was set.
											if (!activity.isFinishing() && !activity.isDestroyed() && NoFreezoneDialog.this.isAdded()) {
												EasyTracker.logEvent("hotspots_dialog_no_green_found_map_open");
												Intent intent = new Intent(activity, MapActivity.class);
												// The map screen receives the coordinates as the
												// extras "LAT" and "LON".
												intent.putExtra("LAT", location.getLatitude());
												intent.putExtra("LON", location.getLongitude());
												activity.startActivity(intent);
												activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
												// `dismiss()` does not go through `onCancel`, so
												// opening the map does not trigger the listener's
												// `onDismiss`.
												dismiss();
											}
										}
									});
								} else {
									viewHolder.findViewById(R.id.layoutMap).setVisibility(View.GONE);
								}
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								viewHolder.findViewById(R.id.layoutMap).setVisibility(View.GONE);
							}
						});
					}
				} else {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							viewHolder.findViewById(R.id.layoutMap).setVisibility(View.GONE);
						}
					});
				}
			}
		}).start();
    }


	/**
	 * Reached from the close button, a background tap or the back key. Button-less closing is
	 * reported to the listener here.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		if (dialogQuestionListener!=null)
			dialogQuestionListener.onDismiss();
	}
}
