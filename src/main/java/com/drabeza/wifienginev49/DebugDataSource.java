package com.drabeza.wifienginev49;

/**
 * Stub that keeps no state: the blacklist is always empty, the limit is always 5 and no password
 * is known.
 */
public class DebugDataSource implements DataSource {
    @Override
    public int getCountBlacklist(String wifiBssid) {
        return 0;
    }

    @Override
    public int incBlacklist(String wifiBssid) {
        return 0;
    }

    @Override
    public void removeFromBlacklist(String wifiBssid) {
    }

    @Override
    public int getMaxFailedAttempts() {
        // Fixed limit; since getCountBlacklist always returns 0 this limit is never reached.
        return 5;
    }

    @Override
    public String getWifiPassword(final String bssid) {
        return null;
    }

    @Override
    public void addToRemoveAsSoonItDisconnects(String ssid) {

    }
}
