/*
 * Signals a failure reading a server response; the no-argument constructor supplies a default
 * message, and the Throwable constructor keeps the underlying cause.
 */
package com.braleno.sdk.exceptions;

/**
 * An error occurred while reading server response
 */

public class ResponseReadException extends SdkException {

    public ResponseReadException() {
        this("Error reading response from server");
    }

    public ResponseReadException(String message) {
        super(message);
    }

    public ResponseReadException(Throwable throwable) {
        super(throwable);
    }

}
