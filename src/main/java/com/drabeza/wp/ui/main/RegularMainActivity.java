package com.drabeza.wp.ui.main;

import android.os.Bundle;

/**
 * The home screen without a connection: counts the networks in range and leads to the hotspot list.
 */
public class RegularMainActivity extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment manager restores the fragment after recreation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RegularMainFragment()).commit();
		}
	}
}
