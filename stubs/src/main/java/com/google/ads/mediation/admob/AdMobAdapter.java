/* Stand-in, not the real AdMob mediation adapter: only the class the Braleno SDK keys its AdRequest extras by. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
