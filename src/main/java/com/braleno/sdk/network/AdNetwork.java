package com.braleno.sdk.network;

/**
 * Interface class for all the mediation networks' adapters. Please implement additional methods to
 * properly handle your corresponding ad type.
 *
 *  @see ActivityAdNetwork
 *  @see ViewAdNetwork
 */

public interface AdNetwork {
    /**
     * Called to release resources and references held by the adapter.
     */
    void destroy();

    /**
     * Called when the host goes to the background.
     */
    void pause();

    /**
     * Called when the host comes back to the foreground.
     */
    void resume();
}
