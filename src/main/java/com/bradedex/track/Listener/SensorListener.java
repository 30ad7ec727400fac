package com.bradedex.track.Listener;

/**
 * Receives gravity and gyroscope sensor readings as strings.
 */
public interface SensorListener {
    void onGravity(String message);

    void onGyroscope(String message);
}
