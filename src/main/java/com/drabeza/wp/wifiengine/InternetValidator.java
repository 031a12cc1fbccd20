/*
 * Contract for checking whether internet access works through a given gateway, answered as an
 * InternetState.
 */
package com.drabeza.wp.wifiengine;

public interface InternetValidator {

    InternetState checkInternet(String gateway);

}
