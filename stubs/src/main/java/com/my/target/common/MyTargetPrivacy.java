/* Stand-in, not the real myTarget SDK: only the members the Braleno SDK calls. */
package com.my.target.common;

public final class MyTargetPrivacy {
    private static Boolean userConsent;

    private MyTargetPrivacy() {
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    /** The consent last set, or null if never set. */
    public static Boolean getUserConsent() {
        return userConsent;
    }
}
