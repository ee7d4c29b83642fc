/* Stand-in, not the real Tapjoy SDK: only the type, which the Braleno SDK's listener receives. */
package com.tapjoy;

public interface TJActionRequest {
}
