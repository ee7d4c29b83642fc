/* Stand-in, not the real AppLovin SDK: only the members the Braleno adapters call. */
package com.applovin.adview;

/** The stand-in never fails a display, so it has no codes. */
public enum AppLovinAdViewDisplayErrorCode {
}
