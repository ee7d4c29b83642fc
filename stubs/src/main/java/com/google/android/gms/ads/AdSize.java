/* Stand-in, not the real Google Mobile Ads SDK: only the members the Braleno adapters call. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
