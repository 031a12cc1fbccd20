/*
 * Holds a venue's Foursquare counters for check-ins, users and tips; each is a boxed Integer, so a
 * count the payload lacks stays null rather than zero.
 */
package com.drabeza.wp.data.bean.fsqr;

/**
 * Representation of object returned by Foursquare response payload.
 *
 */
public class Stats {

    public Integer checkinsCount;
    public Integer usersCount;
    public Integer tipCount;

    @Override
    public String toString() {
        return "Stats{" +
                "checkinsCount=" + checkinsCount +
                ", usersCount=" + usersCount +
                ", tipCount=" + tipCount +
                '}';
    }
}
