package com.drabeza.wp.api.fz.hotspot.bean.response;

import com.drabeza.wp.api.fz.CommonBean;

import java.util.UUID;

/**
 * The id of the hotspot package the server started to build; it names the package file too.
 */
public class DownloadHotspotsResponse extends CommonBean {

	private UUID uuid;

	public UUID getUuid() {
		return uuid;
	}
}
