package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Tells whether the device's screen suits the game's portrait layout. On such a screen the
 * surface follows the view's size; otherwise GameView fixes it to the physical screen size.
 */
public final class DeviceUtil {

    public static boolean isSupported(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels >= metrics.widthPixels;
    }
}
