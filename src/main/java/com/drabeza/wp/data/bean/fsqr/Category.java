/*
 * Holds one venue category as read from a Foursquare response, with its names and an Icon, and
 * prints every field through toString.
 */
package com.drabeza.wp.data.bean.fsqr;

/**
 * Representation of object returned by Foursquare response payload.
 *
 */
public class Category {

    public String id;
    public String name;
    public String pluralName;
    public String shortName;
    /**
     * Boxed, so it stays null when the payload omits the flag.
     */
    public Boolean primary;
    public Icon icon;

    @Override
    public String toString() {
        return "Category{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", pluralName='" + pluralName + '\'' +
                ", shortName='" + shortName + '\'' +
                ", primary=" + primary +
                ", icon=" + icon +
                '}';
    }
}
