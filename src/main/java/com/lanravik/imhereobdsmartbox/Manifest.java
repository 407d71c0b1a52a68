package com.lanravik.imhereobdsmartbox;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the app manifest; change the permission name there.
         */
        public static final String JPUSH_MESSAGE="com.lanravik.imhereobdsmartbox.permission.JPUSH_MESSAGE";
    }
}
