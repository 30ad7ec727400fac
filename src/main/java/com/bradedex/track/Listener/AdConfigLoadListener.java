package com.bradedex.track.Listener;

/**
 * Receives the ad config load result with the SDK's message.
 */
public interface AdConfigLoadListener {
    void onFail(String message);

    void onSuccess(String message);
}
