/* Stand-in, not the real AdColony SDK: only the members the Braleno adapters call. */
package com.adcolony.sdk;

import com.braleno.stubs.Viewer;

public class AdColonyZone {
    public static final int INTERSTITIAL = 0;

    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }

    /**
     * Fixed in this stub; AdColony reports the zone's own type.
     */
    public int getZoneType() {
        return INTERSTITIAL;
    }

    public boolean isValid() {
        return Viewer.isValidPlacement(zoneId);
    }
}
