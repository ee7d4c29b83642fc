/*
 * Signals an error with no more specific type; a default message is used when none is given, and a
 * cause can be attached together with a message.
 */
package com.braleno.sdk.exceptions;

/**
 * An error occurred without direct reason
 */

public class UnknownCauseException extends SdkException {

    public UnknownCauseException() {
        this("Unknown cause");
    }

    public UnknownCauseException(String message) {
        super(message);
    }

    public UnknownCauseException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
