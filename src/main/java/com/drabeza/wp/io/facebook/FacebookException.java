/*
 * Checked exception that FacebookHelper throws when a Graph request returns nothing, reports an
 * error, lacks a graph object or cannot be parsed.
 */
package com.drabeza.wp.io.facebook;

public class FacebookException extends Exception {
    public FacebookException() {
    }

    public FacebookException(String detailMessage) {
        super(detailMessage);
    }

    public FacebookException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FacebookException(Throwable throwable) {
        super(throwable);
    }
}
