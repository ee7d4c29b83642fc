package com.braleno.sdk.exceptions;

/**
 * An error occurred without direct reason
 */

public class UnknownCauseException extends SdkException {

    /**
     * Supplies a default message; the two-argument form also keeps the cause.
     */
    public UnknownCauseException() {
        this("Unknown cause");
    }

    public UnknownCauseException(String s) {
        super(s);
    }

    public UnknownCauseException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
