/* Stand-in, not the real Presage SDK: only the type, which the Braleno SDK's callback receives. */
package io.presage.ads.optinvideo;

public class RewardItem {
}
