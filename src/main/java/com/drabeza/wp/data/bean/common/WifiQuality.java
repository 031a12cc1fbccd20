/*
 * Serializable result of a network quality test: whether it gave direct internet access, the
 * measured kpbs, and whether a test has run.
 */
package com.drabeza.wp.data.bean.common;

import java.io.Serializable;

public class WifiQuality implements Serializable {

	private static final long serialVersionUID = 2587683609487202324L;
	
	private boolean directInternet;
	private Double kpbs;
	private boolean tested;

	/**
	 * Starts untested with no direct internet; kpbs stays null until set.
	 */
	public WifiQuality() {
		super();
		tested = false;
		directInternet = false;
	}

	public Double getKpbs() {
		return kpbs;
	}

	public void setKpbs(Double kpbs) {
		this.kpbs = kpbs;
	}

	public void setTested(boolean tested) {
		this.tested = tested;
	}
	
	public boolean isTested() {
		return tested;
	}

	public boolean isDirectInternet() {
		return directInternet;
	}

	public void setDirectInternet(boolean directInternet) {
		this.directInternet = directInternet;
	}

	@Override
	public String toString() {
		return "WifiQuality{" +
				"directInternet=" + directInternet +
				", kpbs=" + kpbs +
				", tested=" + tested +
				'}';
	}
}
