package com.drabeza.wp.data.bean.local.networks;

/**
 * One position where a network was seen: coordinates, accuracy in metres and altitude.
 */
public class Position {

    private Double lat;
    private Double lon;
    private Integer accur;
    private Double alt;

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setAccur(Integer accur) {
        this.accur = accur;
    }

    public void setAlt(Double alt) {
        this.alt = alt;
    }

    @Override
    public String toString() {
        return "Position{lat=" + lat + ", lon=" + lon + ", accur=" + accur + ", alt=" + alt + '}';
    }
}
