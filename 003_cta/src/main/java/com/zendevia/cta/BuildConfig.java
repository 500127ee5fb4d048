package com.zendevia.cta;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.zendevia.cta";
    public static final String BUILD_TYPE = "release";
}
