package com.drabeza.wifienginev49;

/**
 * Interface for handling data used by this API
 */
public interface DataSource {
    /**
     * @param wifiBssid String with the BSSID to retrieve the count
     * @return an integer with the number of failed attempts to connect to this WiFi
     */
    public int getCountBlacklist(String wifiBssid);

    /**
     * Increment the integer with the number of failed attempts to connect
     * to the WiFi network represented by this BSSID.
     *
     * @param wifiBssid BSSID of the network
     * @return the new number of failed attempts
     */
    public int incBlacklist(final String wifiBssid);

    /**
     * Remove WiFi from black list
     *
     * @param wifiBssid BSSID of the network
     */
    public void removeFromBlacklist(String wifiBssid);

    /**
     * @return the maximum number of attempts to consider a WiFi black listed
     */
    public int getMaxFailedAttempts();

    /**
     * @param bssid BSSID
     * @return the password for a given BSSID
     */
    public String getWifiPassword(String bssid);

    /**
     * Adds a network to be removed as soon it disconnects. Implementations may leave it empty.
     *
     * @param ssid SSID of the network
     */
    public void addToRemoveAsSoonItDisconnects(final String ssid);
}
