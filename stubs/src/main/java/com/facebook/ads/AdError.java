/* Stand-in, not the real Facebook Audience Network SDK: only the members the Braleno adapters call. */
package com.facebook.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    /** The error of a load for this placement id, or null when it fills. */
    static AdError check(String placementId) {
        return com.braleno.stubs.Viewer.isValidPlacement(placementId) ? null : new AdError("Invalid placement id: " + placementId);
    }
}
