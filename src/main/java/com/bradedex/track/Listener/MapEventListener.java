package com.bradedex.track.Listener;

/**
 * Receives the location message of the map service.
 */
public interface MapEventListener {
    void onLocation(String message);
}
