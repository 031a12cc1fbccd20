/*
 * Whether a network has a password and, if so, whether it was verified valid or wrong.
 */
package com.drabeza.wp.wifiengine;

public enum PasswordState {

    NO_PASSWORD, NOT_TESTED, VALID_PASSWORD, WRONG_PASSWORD

}
