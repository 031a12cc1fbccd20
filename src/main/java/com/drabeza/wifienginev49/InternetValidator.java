package com.drabeza.wifienginev49;

/**
 * Checks whether the network now joined gives working Internet access.
 */
public interface InternetValidator {
    /**
     * @param networkSsid The SSID to be tested
     * @return The Internet state of the network
     */
    public InternetState checkInternet(final String networkSsid);
}
