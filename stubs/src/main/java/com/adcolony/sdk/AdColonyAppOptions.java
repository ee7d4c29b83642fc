/* Stand-in, not the real AdColony SDK: only the members the Braleno adapters call. */
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    private final Map<String, Boolean> options = new HashMap<>();

    public AdColonyAppOptions setOption(String key, boolean value) {
        options.put(key, value);
        return this;
    }

    /** An option set, or null, for tests. */
    public Boolean getOption(String key) {
        return options.get(key);
    }
}
