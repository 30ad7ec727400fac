package com.braletor.lib_billing.common;

import android.app.Activity;

/**
 * Stand-in for the billing framework's channel base class (CommonPurchase). A channel manager
 * (e.g. TapTapPurchaseManager) extends it and overrides the hooks; the SDK host creates the
 * manager, gives it a PlatformListener and calls initSdk, login and logout. The manager reports
 * sign-out and sign-in failure to the listener, and a finished sign-in through the EventBus.
 */
public class CommonPurchase {

    /** What the channel tells its host outside the EventBus. */
    public interface PlatformListener {
        void onLogoutSuccess();

        void onLoginError(String message);
    }

    protected Activity mActivity;
    protected PlatformListener platformListener;

    public void setPlatformListener(PlatformListener listener) {
        this.platformListener = listener;
    }

    public void initSdk(Activity activity) {
        this.mActivity = activity;
    }

    /** Hook: the channel's sign-in; the base has none. */
    public void login() {
    }

    /** Hook: the channel's sign-out; the base has none. */
    public void logout() {
    }

    /** Hook: game events (-1 enter game, -2 leave game, 1106, 1108); the base ignores them. */
    public void onEvent(int eventCode, Object data) {
    }
}
