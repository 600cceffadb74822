package com.dl.nevermissfajr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
