package com.drabeza.wifienginev49;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
