/* Stand-in, not the real Vungle SDK: only the members the Braleno SDK calls. */
package com.vungle.warren;

public class AdConfig {
}
