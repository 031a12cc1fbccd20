package com.drabeza.wifienginev49;

/**
 * How the network's config stands after connect; NOT_VERIFIED only when Wi-Fi was off.
 */
public enum InstallationState {
    PREVIOUS_INSTALLED,
    NEW_INSTALLED,
    NOT_INSTALLED,
    NOT_VERIFIED
}
