/*
 * Lets the map code show and hide a loading indicator.
 */
package com.drabeza.wp.ui.map;

public interface MapLoading {

    public void startMapLoading();

    public void stopMapLoading();
}
