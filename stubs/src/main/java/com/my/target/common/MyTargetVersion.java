/* Stand-in, not the real myTarget SDK: the Braleno SDK only looks for this class to see the SDK is there. */
package com.my.target.common;

public final class MyTargetVersion {
    private MyTargetVersion() {
    }
}
