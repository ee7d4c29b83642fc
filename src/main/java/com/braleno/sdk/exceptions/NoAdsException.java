/*
 * Signals that no ad is available, with a default message when none is given.
 */
package com.braleno.sdk.exceptions;

/**
 * No ads available
 */

public class NoAdsException extends SdkException {

    public NoAdsException() {
        this("No ads");
    }

    public NoAdsException(String message) {
        super(message);
    }

}
