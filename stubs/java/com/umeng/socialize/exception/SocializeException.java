// Stand-in for Umeng social 4.x (com.umeng.socialize) SocializeException: a failed sign-in.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
