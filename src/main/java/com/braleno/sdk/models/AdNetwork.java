/*
 * Enumerates ad networks by a lowercase string key, with UNKNOWN as the catch-all that fromKey
 * falls back to.
 */
package com.braleno.sdk.models;

public enum AdNetwork {

    UNKNOWN("unknown"),
    INMOBI("inmobi"),
    MOBVISTA("mobvista"),
    STARTAPP("startapp"),
    UNITY_ADS("unityads"),
    TAPJOY("tapjoy"),
    APPLOVIN("applovin"),
    CHARTBOOST("chartboost"),
    ADCOLONY("adcolony"),
    ADMOB("admob"),
    OGURY("ogury"),
    VUNGLE("vungle"),
    FACEBOOK("facebook"),
    MYTARGET("mytarget");

    public final String networkKey;

    AdNetwork(String val)
    {
        networkKey = val;
    }

    /**
     * Case-sensitive match on networkKey; any unmatched key, including null, yields UNKNOWN, so
     * this lookup never returns null.
     */
    public static AdNetwork fromKey(String key)
    {
        for (AdNetwork adNetwork : AdNetwork.values())
            if (adNetwork.networkKey.equals(key))
                return adNetwork;
        return UNKNOWN;
    }
}
