/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.sybetia.pczylove;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.sybetia.pczylove.permission.JPUSH_MESSAGE";
    }
}
