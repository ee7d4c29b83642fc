package com.braleno.sdk.models;

/**
 * Failure reasons that OnFailedToLoad.onFailed receives.
 */
@SuppressWarnings("unused")
public enum AMError {
    /**
     * The SDK has not been initialized
     */
    NOT_INIT,
    /**
     * No ad is available
     */
    NO_ADS,
    /**
     * Communication with the server failed
     */
    COMUNICATION_ERROR,
    /**
     * An internal error occurred
     */
    INTERNAL_ERROR
}
