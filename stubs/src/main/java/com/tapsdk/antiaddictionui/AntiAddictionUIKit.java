package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;

import java.util.HashMap;

/**
 * Stand-in for the TapTap anti-addiction screens (AntiAddictionUIKit), with no network. startup
 * opens the player's session as a verified adult (age level 18) and calls back 500; logout closes
 * an open session and calls back 1001. Callbacks go to the callback given to init, on the main
 * thread.
 */
public class AntiAddictionUIKit {

    public static final String TAG = "AntiAddiction";
    /** The stand-in's players are verified adults. */
    public static final int ADULT = 18;

    private static volatile AntiAddictionUICallback callback;
    private static volatile String userId;

    public static void init(Activity activity, String clientId, AntiAddictionFunctionConfig config,
                            AntiAddictionUICallback uiCallback) {
        callback = uiCallback;
    }

    public static void startup(Activity activity, boolean useTapLogin, String user) {
        userId = user;
        AntiAddictionKit.setCurrentUserAgeLimit(ADULT);
        Log.d(TAG, "startup: adult session open");
        post(500);
    }

    /** Play time is not limited for adults, so entering and leaving the game are only logged. */
    public static void enterGame() {
        Log.d(TAG, "enterGame");
    }

    public static void leaveGame() {
        Log.d(TAG, "leaveGame");
    }

    public static void logout() {
        if (userId == null) {
            return;
        }
        userId = null;
        AntiAddictionKit.setCurrentUserAgeLimit(-1);
        Log.d(TAG, "logout: session closed");
        post(1001);
    }

    private static void post(final int type) {
        final AntiAddictionUICallback target = callback;
        new Handler(Looper.getMainLooper()).post(() -> target.onCallback(type, new HashMap<>()));
    }
}
