/*
 * Callback contract for pass lists: separate methods for a tap on a pass and on its button, each
 * given the pass and a scan result.
 */
package com.drabeza.wp.ui.passlist;

import android.net.wifi.ScanResult;

import com.drabeza.wp.data.bean.ui.VisualPass;

public interface PassClickListener {
	void onPassClick(VisualPass pass, ScanResult scanResultOpt);
	void onButtonClick(VisualPass pass, ScanResult scanResultOpt);
}
