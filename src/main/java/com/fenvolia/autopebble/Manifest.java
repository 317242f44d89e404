/*
 * Holds the custom permission name that the app checks for license verification.
 */
package com.fenvolia.autopebble;

public final class Manifest {
    public static final class permission {
        public static final String CHECK_FENVOLIA_LICENSE = "com.fenvolia.permission.CHECK_FENVOLIA_LICENSE";
    }
}
