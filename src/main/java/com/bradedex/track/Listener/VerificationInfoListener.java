package com.bradedex.track.Listener;

/**
 * Receives the real-name verification info string.
 */
public interface VerificationInfoListener {
    void onVerificationResult(String info);
}
