/*
 * Plain holder of a cached map point: coordinates, SSID, MAC and rating.
 */
package com.drabeza.wp.data.bean.local.networks;

public class MapCached {

    public double lat;

    public double lon;

    public String ssid;

    public String mac;

    public float rating;
}
