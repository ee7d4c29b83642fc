/* Stand-in, not the real Tapjoy SDK: the type of connect's listener (the Braleno SDK passes none). */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
