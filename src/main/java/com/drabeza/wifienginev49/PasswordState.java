package com.drabeza.wifienginev49;

/**
 * Result of the password check done by connecting; NO_PASSWORD is used when a secured network had
 * no password and no saved config.
 */
public enum PasswordState {
    NO_PASSWORD,
    NOT_TESTED,
    VALID_PASSWORD,
    WRONG_PASSWORD,
}
