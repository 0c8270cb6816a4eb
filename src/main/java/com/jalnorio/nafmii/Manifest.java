/*
 * Holds string constants for two permission names, one from the platform and one scoped to this
 * app's package.
 */
package com.jalnorio.nafmii;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String JPUSH_MESSAGE = "com.jalnorio.nafmii.permission.JPUSH_MESSAGE";
    }
}
