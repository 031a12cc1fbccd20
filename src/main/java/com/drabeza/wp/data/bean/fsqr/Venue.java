package com.drabeza.wp.data.bean.fsqr;

import java.util.Arrays;

/**
 * A Foursquare venue found near a point.
 */
public class Venue {
    public String name;
    public Location location;
    public Category[] categories;

    @Override
    public String toString() {
        return "Venue{" +
                "name='" + name + '\'' +
                ", location=" + location +
                ", categories=" + (categories == null ? null : Arrays.asList(categories)) +
                '}';
    }
}
