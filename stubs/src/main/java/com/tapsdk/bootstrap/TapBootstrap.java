package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tds.common.entities.TapConfig;

/**
 * Stand-in for the TapTap SDK's entry point (com.tapsdk.bootstrap.TapBootstrap): init keeps the
 * configuration; TapTap sign-in (TDSUser.loginWithTapTap) fails until it has run.
 */
public class TapBootstrap {

    private static volatile TapConfig config;

    public static void init(Activity activity, TapConfig tapConfig) {
        config = tapConfig;
    }

    /** The configuration given to init, or null before init. */
    public static TapConfig getConfig() {
        return config;
    }
}
