package com.tapsdk.bootstrap;

import com.tapsdk.bootstrap.exceptions.TapError;

/**
 * Stand-in for the TapTap SDK's result callback (com.tapsdk.bootstrap.Callback), called on the
 * main thread.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onFail(TapError error);
}
