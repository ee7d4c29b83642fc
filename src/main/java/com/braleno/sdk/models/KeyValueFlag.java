/*
 * Pairs a string key and value with an enabled flag; all three fields are set once in the
 * constructor and are final.
 */
package com.braleno.sdk.models;

public class KeyValueFlag
{
    public final String key;
    public final String value;
    public final boolean enabled;

    public KeyValueFlag(String key, String value, boolean enabled)
    {
        this.key = key;
        this.value = value;
        this.enabled = enabled;
    }

}
