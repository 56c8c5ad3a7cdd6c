package com.teldario.weidiwei;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
