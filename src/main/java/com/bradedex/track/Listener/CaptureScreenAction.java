package com.bradedex.track.Listener;

/**
 * Receives the file path of a captured screen.
 */
public interface CaptureScreenAction {
    void captureScreen(String path);
}
