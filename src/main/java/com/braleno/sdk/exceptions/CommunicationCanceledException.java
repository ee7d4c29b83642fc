package com.braleno.sdk.exceptions;

/**
 * The request to the server was canceled
 */

public class CommunicationCanceledException extends SdkException {

    /**
     * Supplies a default message so callers can throw it without one.
     */
    public CommunicationCanceledException() {
        this("Communication with server was canceled");
    }

    public CommunicationCanceledException(String message) {
        super(message);
    }

}
