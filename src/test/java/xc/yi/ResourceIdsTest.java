/*
 * Checks under Robolectric that the versionCode and sdk strings, read through R.string, parse to
 * the expected numbers.
 */
package xc.yi;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written R ids that XiyouActivity.loadConfig reads must reach the linked strings. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void configStringsResolveThroughTheHandWrittenIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(8, Short.parseShort(context.getString(R.string.versionCode)));
        // Byte.parseByte throws for text outside -128..127, so a wrong string fails here as well
        // as a wrong value.
        assertEquals(90, Byte.parseByte(context.getString(R.string.sdk)));
    }
}
