package com.tapsdk.bootstrap.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.bootstrap.Callback;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.exceptions.TapError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the TapTap SDK's signed-in user (com.tapsdk.bootstrap.account.TDSUser), with no
 * network. The device's TapTap account is an id made once and kept in the app's
 * SharedPreferences ("tapsdk_account"); loginWithTapTap signs it in with fresh tokens, and the
 * user's "authData" holds them under "taptap" with the six keys the channel reads (kid,
 * access_token, token_type, mac_key, mac_algorithm, unionid). The session lives until logOut.
 */
public class TDSUser {

    private static final String PREFS = "tapsdk_account";
    private static final String KEY_ID = "id";

    private static volatile TDSUser current;

    private final String objectId;
    private final Map<String, Object> fields = new HashMap<>();

    private TDSUser(String objectId) {
        this.objectId = objectId;
    }

    /** The signed-in user, or null. */
    public static TDSUser currentUser() {
        return current;
    }

    /** Signs the device's account in and calls back on the main thread. */
    public static void loginWithTapTap(Activity activity, final Callback<TDSUser> callback, String... permissions) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TapBootstrap.getConfig() == null) {
            main.post(() -> callback.onFail(new TapError(TapError.NOT_INITIALIZED, "TapBootstrap.init has not run")));
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = newToken();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        Map<String, Object> taptap = new HashMap<>();
        taptap.put("kid", newToken());
        taptap.put("access_token", newToken());
        taptap.put("token_type", "mac");
        taptap.put("mac_key", newToken());
        taptap.put("mac_algorithm", "hmac-sha-1");
        taptap.put("unionid", id);
        Map<String, Object> authData = new HashMap<>();
        authData.put("taptap", taptap);
        final TDSUser user = new TDSUser(id);
        user.fields.put("authData", authData);
        current = user;
        main.post(() -> callback.onSuccess(user));
    }

    public static void logOut() {
        current = null;
    }

    public Object get(String key) {
        return fields.get(key);
    }

    /** The account id (also the "unionid" of authData). */
    public String getObjectId() {
        return objectId;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
