package com.bradedex.track.Listener;

/**
 * Receives pay results as a code and the SDK's message.
 */
public interface PayListener {
    void onProcessing(int code, String message);

    void onCancel(int code, String message);

    void onSuccess(int code, String message);

    void onFail(int code, String message);
}
