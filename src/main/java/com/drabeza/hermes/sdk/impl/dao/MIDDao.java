package com.drabeza.hermes.sdk.impl.dao;

import android.content.Context;

import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.impl.util.DeviceInformation;

/**
 * The device information (MID) kept under "mid" in "mypref".
 */
public class MIDDao {

	/**
	 * @param refresh true to gather the device information again over the stored MID (for an
	 *            update), false to read the stored one as it is
	 * @return the MID, or null when none was stored yet
	 */
	public static MID getMID(Context context, boolean refresh) {
		MID mid = ComplexPreferences.getComplexPreferences(context, "mypref", Context.MODE_PRIVATE).getObject("mid", MID.class);
		if (refresh && mid != null) {
			MID device = new DeviceInformation().getData(context, mid.isHomolog(), mid.getUserDetails());
			if (device.getWebViewUserAgent() == null) {
				device.setWebViewUserAgent(mid.getWebViewUserAgent());
			}
			device.setReferrer(mid.getReferrer());
			mid = device;
		}
		return mid;
	}

	/**
	 * @return the stored MID as its JSON string, or null
	 */
	public static String getMIDJson(Context context) {
		return context.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("mid", null);
	}

	public static void saveMID(Context context, MID mid) {
		ComplexPreferences preferences = ComplexPreferences.getComplexPreferences(context, "mypref", Context.MODE_PRIVATE);
		preferences.putObject("mid", mid);
		preferences.commit();
	}
}
