/*
 * Holds one permission name string, C2D_MESSAGE, as a constant.
 */
package com.valvirio.android_googleplay.yantama;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.nordaren.iemitsu.permission.C2D_MESSAGE";
    }
}
