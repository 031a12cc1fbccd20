package com.drabeza.admovilesdkandroid;

public final class Manifest {
    /**
     * Permission name strings kept as constants for lookup by name.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.example.mapdemo.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "com.drabeza.wp.permission.C2D_MESSAGE";
    }
}
