/* Stand-in, not the real Chartboost SDK: only the members the Braleno adapters call. */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        /** Not started, or started with a missing or malformed app id or signature. */
        SESSION_NOT_STARTED,
        INVALID_LOCATION,
        /** Shown without a cached ad. */
        NO_AD_FOUND
    }
}
