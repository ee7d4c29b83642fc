/* Stand-in, not the real Presage profig model: only the members ServiceUtils calls. */
package io.presage.parser.model;

import java.util.List;

public class AppProfig {
    private final String apiKey;
    private final boolean dataOptin;
    private final Timeouts timeouts;
    private final List<String> optins;

    public AppProfig(String apiKey, boolean dataOptin, Timeouts timeouts, List<String> optins) {
        this.apiKey = apiKey;
        this.dataOptin = dataOptin;
        this.timeouts = timeouts;
        this.optins = optins;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean isDataOptin() {
        return dataOptin;
    }

    public Timeouts getTimeouts() {
        return timeouts;
    }

    /** The opt-ins granted, e.g. "launch", "ads". */
    public List<String> getOptins() {
        return optins;
    }
}
