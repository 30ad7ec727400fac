package com.bradedex.track.Listener;

/**
 * Receives the result of the real-name verification screen.
 */
public interface StartVerificationListener {
    void onStartVerificationResult(String result);
}
