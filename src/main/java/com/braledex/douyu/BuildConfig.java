package com.braledex.douyu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
