/* Stand-in, not the real Presage SDK: only the members the Braleno SDK calls. */
package io.presage;

import android.content.Context;

public class Presage {
    private static final Presage instance = new Presage();
    private static Context context;
    private static String apiKey;

    private Presage() {
    }

    public static Presage getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        Presage.context = context;
    }

    public void start(String apiKey) {
        Presage.apiKey = apiKey;
    }

    public static Context getContext() {
        return context;
    }

    /** The key start was given, or null if not started. */
    public static String getApiKey() {
        return apiKey;
    }
}
