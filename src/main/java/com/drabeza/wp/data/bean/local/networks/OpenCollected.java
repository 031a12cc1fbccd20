/*
 * Record of one open network sighting: location, SSID, MAC, capture time, and counts of successful
 * and total attempts.
 */
package com.drabeza.wp.data.bean.local.networks;

public class OpenCollected {

    public double lat;

    public double lon;

    public String ssid;

    public String mac;

    /**
     * Were capture the data: milisegundos desde 1970
     */
    public Long when = System.currentTimeMillis();

    public int successes;

    public int attempts;
}
