package com.bradedex.track.Listener;

/**
 * Receives the result of an overseas share; no data comes with it.
 */
public interface OverseasShareListener {
    void onSuccess();

    void onError();

    void onCancel();
}
