package com.drabeza.admovilesdkandroid;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
