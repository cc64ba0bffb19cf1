package com.callenex.stocktest;


public final class BuildConfig {
    public final static boolean DEBUG = false;
}
