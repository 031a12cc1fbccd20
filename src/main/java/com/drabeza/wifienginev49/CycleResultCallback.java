package com.drabeza.wifienginev49;

/**
 * Outcomes of a cycle, including the reasons it did not start.
 */
public enum CycleResultCallback {
    CYCLE_COMPLETED_SUCCESSFULLY,
    CYCLE_ALREADY_RUNNING,
    SCAN_TIMEOUT,
    WIFI_OFF,
    INTERNET_VALID_BEFORE_START,
    WIFI_CONNECTION_BEFORE_START,
    MANUALLY_STOPPED,
}
