package com.drabeza.hermes.sdk.impl.util;

import com.drabeza.hermes.sdk.bean.EventInformation;

import java.util.Comparator;

/**
 * Orders the stored events oldest first, by their id.
 */
public class EventInformationComparator implements Comparator<EventInformation> {

	@Override
	public int compare(EventInformation first, EventInformation second) {
		return first.getId() < second.getId() ? -1 : (first.getId() == second.getId() ? 0 : 1);
	}
}
