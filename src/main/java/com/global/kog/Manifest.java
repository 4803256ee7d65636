/*
 * Holds Android permission names as compile-time string constants in a nested class, so code reads
 * them as Manifest.permission fields without instantiating anything.
 */
package com.global.kog;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.global.kog.permission.C2D_MESSAGE";
        public static final String MESSAGE="com.global.kog.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE="com.global.kog.permission.MIPUSH_RECEIVE";
        public static final String kog="getui.permission.GetuiService.com.global.kog";
    }
}
