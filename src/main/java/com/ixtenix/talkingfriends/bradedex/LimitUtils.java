package com.ixtenix.talkingfriends.bradedex;

import android.content.Context;
import android.content.SharedPreferences;

import xc.yi.XiyouActivity;

/**
 * Keeps the player's real-name verification result: once the channel's anti-addiction check has
 * passed, the verified flag and the age the game uses, in the game activity's SharedPreferences
 * ("limit").
 */
public class LimitUtils {

    public static final String PREFS = "limit";
    public static final String KEY_VERIFIED = "verified";
    public static final String KEY_AGE = "age";

    private static LimitUtils instance;

    public static synchronized LimitUtils getInstance() {
        if (instance == null) {
            instance = new LimitUtils();
        }
        return instance;
    }

    public void saveVeriftStateAndAge(int age) {
        SharedPreferences prefs = XiyouActivity.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_VERIFIED, true).putInt(KEY_AGE, age).apply();
    }
}
