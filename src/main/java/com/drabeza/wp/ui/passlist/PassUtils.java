package com.drabeza.wp.ui.passlist;

import android.net.wifi.ScanResult;

import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.data.bean.ui.PassSeparator;
import com.drabeza.wp.data.bean.ui.VisualPass;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class PassUtils {

	private PassUtils() {
	}

	public static void addSeparator(String text,
			Collection<VisualPass> newInfoList) {
		VisualPass visualPass = new PassSeparator(text);
		newInfoList.add(visualPass);
	}

	public static void addSeparator(int position, String text,
			List<VisualPass> newInfoList) {
		VisualPass visualPass = new PassSeparator(text);
		newInfoList.add(position, visualPass);
	}

	/**
	 * Returns the strongest scan result whose trimmed BSSID is among the given values, or null if
	 * none match. The parameters are compared against BSSIDs only. Because the comparison is >=, a
	 * later result with equal signal replaces an earlier one, and a match with signal 0 is still
	 * accepted.
	 */
	public static ScanResult searchScanResult(List<ScanResult> scanResultList,
			String... nrBssidOrSsids) {
		ScanResult scanFounded = null;
		Set<String> nrBssidOrSsidsSet = new HashSet<String>(
				nrBssidOrSsids.length);
		float signalValue = 0;
		float tempSignalValue = 0;
		nrBssidOrSsidsSet.addAll(Arrays.asList(nrBssidOrSsids));

		for (ScanResult scanResult : scanResultList) {
			tempSignalValue = WifiUtilities.calculateSignalLevel(scanResult);
			if (nrBssidOrSsidsSet.contains(StringUtils
					.trimToEmpty(scanResult.BSSID))
					&& tempSignalValue >= signalValue) {
				signalValue = tempSignalValue;
				scanFounded = scanResult;
			}

		}

		return scanFounded;
	}

	/**
	 * Keeps the last two path segments of the URL and rebuilds them under the fixed static host;
	 * for example a/b/c/d.png becomes host/c/d.png. A null URL, or one with 3 or fewer parts after
	 * splitting, is returned unchanged.
	 */
	public static String convert4SqrUrlToS3Url(String foursqUrl){
		String s3Url = foursqUrl;
		
		if (foursqUrl != null){
			String[] splitedUrl = foursqUrl.split("/");
			if (splitedUrl.length > 3){
				s3Url = String.format("%s/%s/%s","http://static.example/icons/v1", 
						 splitedUrl[splitedUrl.length - 2], splitedUrl[splitedUrl.length - 1]);
			}
		}
		
		return s3Url;
	}
	
}
