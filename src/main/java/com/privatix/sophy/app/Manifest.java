/*
 * Holds one permission-name string constant inside a nested permission class.
 */
package com.privatix.sophy.app;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.privatix.sophy.app.permission.MAPS_RECEIVE";
    }
}
