/* Stand-in, not the real Vungle SDK: only the members the Braleno SDK calls. */
package com.vungle.warren.error;

public class VungleException extends Exception {
    public static final int PLACEMENT_NOT_FOUND = 1;
    public static final int AD_UNAVAILABLE = 2;
    /** The SDK lost its initialisation: the adapter initializes again on this code. */
    public static final int NOT_INITIALIZED = 9;

    private final int code;

    public VungleException(int code) {
        super("Vungle error " + code);
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }
}
