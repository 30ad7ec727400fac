package com.tapsdk.antiaddiction;

/**
 * Stand-in for the TapTap anti-addiction core (com.tapsdk.antiaddiction.AntiAddictionKit): the
 * age level of the player whose anti-addiction session is open, -1 while none is. The session is
 * opened and closed by AntiAddictionUIKit.
 */
public class AntiAddictionKit {

    private static volatile int ageLimit = -1;

    public static int currentUserAgeLimit() {
        return ageLimit;
    }

    public static void setCurrentUserAgeLimit(int age) {
        ageLimit = age;
    }
}
