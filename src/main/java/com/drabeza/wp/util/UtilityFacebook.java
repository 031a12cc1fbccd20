/*
 * Holds one public static AsyncFacebookRunner, which stays null until something assigns it.
 */
package com.drabeza.wp.util;

import com.facebook.android.AsyncFacebookRunner;

public class UtilityFacebook {
    /**
     * Instance for Facebook. 
     */
    public static AsyncFacebookRunner mAsyncRunner;
}
