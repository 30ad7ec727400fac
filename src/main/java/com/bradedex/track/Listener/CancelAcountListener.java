package com.bradedex.track.Listener;

/**
 * Receives the account data of a cancelled account.
 */
public interface CancelAcountListener {
    void cleanAcount(String data);
}
