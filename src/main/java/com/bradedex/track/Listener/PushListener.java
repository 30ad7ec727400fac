package com.bradedex.track.Listener;

/**
 * Receives push registration results and push messages.
 */
public interface PushListener {
    void onRegisterSuccess(String message);

    void onRegisterFail(String message);

    void onMessage(String message);
}
