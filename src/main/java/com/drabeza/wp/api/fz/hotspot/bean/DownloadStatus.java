/*
 * Names four download states, two of them final outcomes: DONE and FAIL.
 */
package com.drabeza.wp.api.fz.hotspot.bean;

public enum DownloadStatus {

	START, IN_PROGRESS, DONE, FAIL;

}
