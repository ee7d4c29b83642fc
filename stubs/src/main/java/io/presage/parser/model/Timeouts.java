/* Stand-in, not the real Presage profig model: only the members ServiceUtils calls. */
package io.presage.parser.model;

public class Timeouts {
    private final int ads;

    public Timeouts(int ads) {
        this.ads = ads;
    }

    /** The ads timeout; 0 or less for none. */
    public int getAds() {
        return ads;
    }
}
