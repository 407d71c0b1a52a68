package com.example.zenvonex;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int bg_null=0x7f020026;
    }
}
