/*
 * Exposes the name of a custom location-service permission as a compile-time string constant.
 */
package com.braledex.douyu;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
