package com.drabeza.wp.data.bean.fsqr;

/**
 * Representation of object returned by Foursquare response payload.
 *
 */
public class Counter {

    public Integer count;

    @Override
    public String toString() {
        // A null count prints as "null".
        return "Counter{" +
                "count=" + count +
                '}';
    }
}
