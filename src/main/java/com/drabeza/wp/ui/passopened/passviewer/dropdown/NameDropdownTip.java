package com.drabeza.wp.ui.passopened.passviewer.dropdown;

import android.graphics.drawable.Drawable;

import com.drabeza.wp.data.bean.fsqr.Location;

/**
 * A Foursquare venue offered as a name for the pass: its name, icon and where it is.
 */
public class NameDropdownTip {

	private final String name;
	private final Drawable icon;
	private final String iconUrl;
	private final Location location;

	public NameDropdownTip(String name, Drawable icon, String iconUrl, Location location) {
		this.name = name;
		this.icon = icon;
		this.iconUrl = iconUrl;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public Location getLocation() {
		return location;
	}
}
