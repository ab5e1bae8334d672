/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.cydebex.cricket;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.DefaultCompany.firebaseResolver.permission.C2D_MESSAGE";
    }
}
