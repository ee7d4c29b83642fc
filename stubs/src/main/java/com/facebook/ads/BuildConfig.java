/* Stand-in, not the real Facebook Audience Network SDK: only the members the Braleno adapters call. */
package com.facebook.ads;

/** The SDK detects the network by this class being present. */
public final class BuildConfig {
}
