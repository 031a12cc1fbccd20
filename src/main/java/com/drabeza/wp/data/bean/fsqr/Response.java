package com.drabeza.wp.data.bean.fsqr;

import java.util.Arrays;

/**
 * Representation of object returned by Foursquare response payload.
 *
 */
public class Response {

    public Venue[] venues;

    @Override
    public String toString() {
        // Venues are listed element by element; a null array prints as null.
        return "Response{" +
                "venues=" + (venues == null?null:Arrays.asList(venues)) +
                '}';
    }
}
