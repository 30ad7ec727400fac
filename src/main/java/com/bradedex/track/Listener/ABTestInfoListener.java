package com.bradedex.track.Listener;

/**
 * Receives the A/B test info string the SDK reports (null when absent).
 */
public interface ABTestInfoListener {
    void callback(String info);
}
