package com.facebook.android;

/**
 * Stand-in for the Facebook SDK 3.x AsyncFacebookRunner (see com.facebook.Session): the app only
 * names the type.
 */
public class AsyncFacebookRunner {
}
