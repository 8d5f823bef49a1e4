package com.solranex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
