package com.fendabex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
