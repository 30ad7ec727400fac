package com.bradedex.track.Listener;

/**
 * Receives the SDK load result; neither call carries a code or message.
 */
public interface LoaderListener {
    void onSuccess();

    void onFail();
}
