/*
 * Exposes one constant: the fully qualified C2D_MESSAGE permission name string.
 */
package com.braritor.cubert;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.braritor.cubert.permission.C2D_MESSAGE";
    }
}
