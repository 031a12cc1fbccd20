/*
 * Shows the hotspot download animation screen, locked to landscape on tablets and portrait
 * elsewhere, and adds its fragment only on first creation so a restored instance keeps the
 * fragment the framework already recreated.
 */
package com.drabeza.wp.ui.hotspotDownload;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;
import com.drabeza.wp.ui.common.CommonFragmentActivity;

public class HotspotDownloadActivity extends CommonFragmentActivity {

	/**
	 * Intent extra key the fragment reads as the count shown in the finished message.
	 */
	public static final String NUMBER_OF_HOTSPOTS_EXTRA = "NUMBER_OF_HOTSPOTS_EXTRA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotspot_download);

		if (FreeZone.getInstance().isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new HotspotDownloadFragment()).commit();
		}
	}

}
