/*
 * Holds a Foursquare icon as a URL prefix, a list of available sizes and a name.
 */
package com.drabeza.wp.data.bean.fsqr;

import java.util.Arrays;

/**
 * Representation of object returned by Foursquare response payload.
 *
 */
public class Icon {

    public String prefix;
    public Integer[] sizes;
    public String name;

    @Override
    public String toString() {
        // The sizes array is wrapped with Arrays.asList so its elements print, and a null array
        // prints as null.
        return "Icon{" +
                "prefix='" + prefix + '\'' +
                ", sizes=" + (sizes == null?null:Arrays.asList(sizes)) +
                ", name='" + name + '\'' +
                '}';
    }
}
