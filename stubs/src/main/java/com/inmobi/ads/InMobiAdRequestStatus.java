/* Stand-in, not the real InMobi SDK: only the members the Braleno adapters call. */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /** The status of a load for this placement id (valid when positive), or null when it fills. */
    static InMobiAdRequestStatus check(long placementId) {
        return placementId > 0 ? null : new InMobiAdRequestStatus("Invalid placement id: " + placementId);
    }
}
