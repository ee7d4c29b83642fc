/* Stand-in, not the real StartApp SDK: only the members the Braleno adapters call. */
package com.startapp.android.publish.adsCommon;

public class Ad {
    String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
