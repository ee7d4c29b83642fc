package com.braleno.sdk.exceptions;

/**
 * The Activity was destroyed or is null
 */

public class ActivityDestroyedException extends SdkException {

    /**
     * Supplies a default message so callers can throw it without one.
     */
    public ActivityDestroyedException() {
        this("Activity is destroyed or null");
    }

    public ActivityDestroyedException(String message) {
        super(message);
    }

}
