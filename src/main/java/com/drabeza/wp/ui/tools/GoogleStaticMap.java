/*
 * Builds a static map image URL centred on a point, with a marker at that same point, sized to the
 * screen width minus a margin on each side and a fixed height.
 */
package com.drabeza.wp.ui.tools;

import android.content.Context;
import android.util.DisplayMetrics;

import com.drabeza.wp.R;
import com.drabeza.wp.util.ImageUtils;

public class GoogleStaticMap {

	public static final int LOCATION_MAP_LAYOUT_MARGIN = 35;
	public static final int LOCATION_MAP_LAYOUT_MAX_HEIGHT = 235;

	public static final int DEFAULT_ZOOM = 15;

	private GoogleStaticMap() {
	}

	public static String getURLImageStaticMap(Context context, double latitude, double longitude) {

		DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		int imageWidth = displayMetrics.widthPixels;

		// The 35 dp margin is subtracted once per side, and each value is truncated to int
		// separately. For example, if dpToPx gives 105.5, a 1080 px screen yields 1080 - 105 - 105
		// = 870.
		imageWidth -= (int) ImageUtils.dpToPx(context.getApplicationContext(), LOCATION_MAP_LAYOUT_MARGIN);
		imageWidth -= (int) ImageUtils.dpToPx(context.getApplicationContext(), LOCATION_MAP_LAYOUT_MARGIN);

		int imageHeight = (int) ImageUtils.dpToPx(context.getApplicationContext(), LOCATION_MAP_LAYOUT_MAX_HEIGHT);

		StringBuilder sb = new StringBuilder();
		sb.append(context.getString(R.string.maps_server_url)).append("/maps/api/staticmap?");
		sb.append("center=").append(latitude).append(",").append(longitude).append("&");
		sb.append("zoom=").append(DEFAULT_ZOOM).append("&");
		sb.append("size=").append(imageWidth).append("x").append(imageHeight).append("&");
		sb.append("scale=").append(2).append("&");
		sb.append("markers=color:orange|label:P|").append(latitude).append(",").append(longitude).append("&");
		sb.append("sensor=false");

		return sb.toString();
	}
}
