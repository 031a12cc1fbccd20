package com.drabeza.wifienginev49;

/**
 * Result of the Internet check; NOT_TESTED when no connection was made.
 */
public enum InternetState {
    NOT_TESTED,
    VALID_INTERNET,
    BAD_INTERNET
}
