package com.bradedex.track.Listener;

/**
 * Receives the friend list result message.
 */
public interface IGameFriendsListener {
    void onCompleted(String message);

    void onError(String message);
}
