/*
 * Passes the user's consent choice on to the myTarget SDK privacy settings.
 */
package com.braleno.sdk.mytarget;

import com.my.target.common.MyTargetPrivacy;

public class MyTargetInitializer {
    
    public static void setConsent(boolean consent) {
        applyConsent(consent);
    }

    public static void applyConsent(boolean consent) {
        MyTargetPrivacy.setUserConsent(consent);
    }
}
