package com.lansano.lansano;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
