package com.bradedex.track.Listener;

/**
 * Receives whether this is the first run of the app.
 */
public interface IsFirstRunListener {
    void onFirstRunNotify(boolean isFirstRun);
}
