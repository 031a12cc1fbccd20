/*
 * Two states a progress report can carry: actively downloading or waiting.
 */
package com.drabeza.wp.bo;

public enum HotspotPackageFactoryStatus {
	DOWNLOADING, WAITING
}
