/*
 * Callback contract for a hotspot package build: repeated progress reports with status,
 * percentage, manual flag and available count, then one completion call.
 */
package com.drabeza.wp.bo;

import java.util.Set;

public interface HotspotPackageFactoryListener {

	void progress(HotspotPackageFactoryStatus status, double percentage, boolean manual, int hotspotsAvailable);

	void finish(Set<String> nodesId, int hotspotsDownloaded);
}
