package com.drabeza.wp.data.bean.fsqr;

/**
 * Where a Foursquare venue is; distance is in metres from the point searched.
 */
public class Location {
    public String address;
    public String city;
    public String state;
    public String country;
    public Integer distance;

    @Override
    public String toString() {
        return "Location{" +
                "address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", country='" + country + '\'' +
                ", distance=" + distance +
                '}';
    }
}
