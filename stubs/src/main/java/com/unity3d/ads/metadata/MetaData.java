/* Stand-in, not the real Unity Ads SDK: only the members the Braleno SDK calls. */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> entries = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        entries.put(key, value);
    }

    public void commit() {
        committed.putAll(entries);
    }

    /** The committed value of a key (e.g. "gdpr.consent"), or null. */
    public static Object getCommitted(String key) {
        return committed.get(key);
    }
}
