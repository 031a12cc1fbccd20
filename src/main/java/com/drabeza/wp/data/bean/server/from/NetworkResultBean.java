/*
 * Read-only server result with two network counts and an array of Network entries; the class
 * defines no setters for any of them.
 */
package com.drabeza.wp.data.bean.server.from;

import com.drabeza.wp.data.bean.common.CommonBean;

public class NetworkResultBean extends CommonBean {

	private Integer number_of_networks;
	private Integer total_open_networks;
	private Network[] networks;

	public Integer getNumber_of_networks() {
		return number_of_networks;
	}

	public Integer getTotal_open_networks() {
		return total_open_networks;
	}

	public Network[] getNetworks() {
		return networks;
	}
}
