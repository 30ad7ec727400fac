package com.bradedex.track.Listener;

/**
 * Receives the subscription list string.
 */
public interface SubscribeListener {
    void getSubscriptionList(String subscriptionList);
}
