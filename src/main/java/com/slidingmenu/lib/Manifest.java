/*
 * Holds two Android permission name strings as compile-time constants, grouped under a nested
 * permission class.
 */
package com.slidingmenu.lib;

public final class Manifest
{
    public static final class permission {
	    public static final String MAPS_RECEIVE = "com.example.mapdemo.permission.MAPS_RECEIVE";
	    public static final String C2D_MESSAGE = "com.drabeza.wp.permission.C2D_MESSAGE";
    }
}
