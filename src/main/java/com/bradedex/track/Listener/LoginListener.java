package com.bradedex.track.Listener;

/**
 * Receives login and logout results as a code and the SDK's message.
 */
public interface LoginListener {
    void onSuccess(int code, String message);

    void onFail(int code, String message);

    void onLogout(int code, String message);
}
