package com.drabeza.wp.api.fz.hotspot.bean.request;

/**
 * Asks for the passwords of at most maxResult hotspots around a position.
 */
public class SecurityNearbyHotspotsRequest extends NearbyHotspotsRequest {
}
