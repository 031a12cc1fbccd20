package com.drabeza.wp.data.bean.fsqr;

/**
 * Representation of object returned by Foursquare response payload.
 *
 */
public class CallResult {

    public Response response;

    @Override
    public String toString() {
        // Prints the nested response through its own toString, so a missing response shows as
        // "null".
        return "CallResult{" +
                "response=" + response +
                '}';
    }
}
