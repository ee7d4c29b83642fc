/* Stand-in, not the real Tapjoy SDK: only the members the Braleno SDK calls. */
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
