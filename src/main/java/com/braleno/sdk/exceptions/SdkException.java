/*
 * Root exception type for the SDK's errors, offering the four standard Exception constructors and
 * message-based equality.
 */
package com.braleno.sdk.exceptions;

/**
 * The parent exception class used in mediation SDK
 */

public class SdkException extends Exception {

    public SdkException() {
        super();
    }

    public SdkException(String message) {
        super(message);
    }

    public SdkException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public SdkException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Equality looks only at messages, not at subclass or cause, so a NoAdsException and an
     * UnknownCauseException with the same message are equal; two null messages match, but a null
     * message on either side against a non-null one gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof SdkException) {
            SdkException other = (SdkException) obj;
            if(other.getMessage() == null && getMessage() == null) {
                return true;
            } else if(other.getMessage() != null) {
                return other.getMessage().equals(getMessage());
            }
        }
        return false;
    }

}
