/*
 * Declares the same two permission name constants, with identical values, as the Manifest class in
 * the slidingmenu package.
 */
package de.keyboardsurfer.mobile.app.android.widget.crouton;

public final class Manifest
{
    public static final class permission {
	    public static final String MAPS_RECEIVE = "com.example.mapdemo.permission.MAPS_RECEIVE";
	    public static final String C2D_MESSAGE = "com.drabeza.wp.permission.C2D_MESSAGE";
    }
}
