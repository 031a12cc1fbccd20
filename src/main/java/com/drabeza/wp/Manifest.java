/*
 * Holds the permission name strings declared for the app, one for cloud-to-device messaging and
 * one for map reception.
 */
package com.drabeza.wp;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.drabeza.wp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.example.mapdemo.permission.MAPS_RECEIVE";
    }
}
