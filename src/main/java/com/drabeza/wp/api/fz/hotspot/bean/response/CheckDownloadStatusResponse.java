package com.drabeza.wp.api.fz.hotspot.bean.response;

import com.drabeza.wp.api.fz.CommonBean;
import com.drabeza.wp.api.fz.hotspot.bean.DownloadStatus;

/**
 * How far the server is in building a hotspot package.
 */
public class CheckDownloadStatusResponse extends CommonBean {

	private DownloadStatus status;

	public DownloadStatus getStatus() {
		return status;
	}
}
