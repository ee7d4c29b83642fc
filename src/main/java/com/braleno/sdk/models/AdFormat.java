/*
 * Enumerates the ad formats, each paired with a lowercase string key and one of three categories;
 * fromType turns such a key back into a format.
 */
package com.braleno.sdk.models;

public enum AdFormat {

    BANNER("banner", AdCategory.VIEW_AD),
    INTERSTITIAL("interstitial", AdCategory.FULLSCREEN_AD),
    VIDEO("video", AdCategory.FULLSCREEN_AD),
    REWARDED_VIDEO("rewarded_video", AdCategory.FULLSCREEN_AD),
    NATIVE("native", AdCategory.RAW_DATA_AD);

    public final String type;
    public final AdCategory category;

    AdFormat(String val, AdCategory category)
    {
        type = val;
        this.category = category;
    }

    /**
     * Linear search with exact, case-sensitive matching; an unknown key or null returns null.
     */
    public static AdFormat fromType(String type)
    {
        for (AdFormat format : AdFormat.values())
            if (format.type.equals(type))
                return format;
        return null;
    }

    public enum AdCategory {
        VIEW_AD, RAW_DATA_AD, FULLSCREEN_AD;
    }
}
