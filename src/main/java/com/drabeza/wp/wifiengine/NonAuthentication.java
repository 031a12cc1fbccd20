/*
 * AuthenticationInfo for a network with no authentication, giving a fixed identifier string and
 * the inherited NONAUTHENTICATION status constant.
 */
package com.drabeza.wp.wifiengine;

/**
 * Represents a non-authentication for a network.
 *
 */
public class NonAuthentication extends AuthenticationInfo {

    private static final long serialVersionUID = 4361084188795663669L;
    private static final String IDENTIFIER = "NONAUTHENTICATION";

    public String getIdentifier() {
        return IDENTIFIER;
    }

    public int getStatus() {
        return NONAUTHENTICATION;
    }

}
