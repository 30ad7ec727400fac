package com.ixtenix.talkingfriends.bradedex;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels for the screen the context is on.
 */
public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
