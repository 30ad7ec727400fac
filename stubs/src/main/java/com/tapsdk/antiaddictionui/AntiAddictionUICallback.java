package com.tapsdk.antiaddictionui;

import java.util.Map;

/**
 * Stand-in for the TapTap anti-addiction callback (AntiAddictionUICallback), called on the main
 * thread with a type (500 session open, 1001 signed out, ...) and details.
 */
public interface AntiAddictionUICallback {
    void onCallback(int type, Map<String, Object> result);
}
