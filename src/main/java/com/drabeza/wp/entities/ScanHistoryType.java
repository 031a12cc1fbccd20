/*
 * History states: UNKNOWN triggers a live probe, while FREEZONE and REGULAR reuse an earlier
 * result.
 */
package com.drabeza.wp.entities;

public enum ScanHistoryType {
    UNKNOWN, FREEZONE, REGULAR
}
