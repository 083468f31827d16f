package com.sybetia.pczylove;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
