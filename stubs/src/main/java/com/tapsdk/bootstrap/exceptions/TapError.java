package com.tapsdk.bootstrap.exceptions;

/**
 * Stand-in for the TapTap SDK's error (com.tapsdk.bootstrap.exceptions.TapError): a code and a
 * message.
 */
public class TapError extends Exception {

    /** Sign-in was asked for before TapBootstrap.init. */
    public static final int NOT_INITIALIZED = 1;

    public final int code;

    public TapError(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return "TapError{code=" + code + ", message=" + getMessage() + "}";
    }
}
