/*
 * Logs the device notch information reported by the SDK; it runs as the step posted by
 * PostLoadTask.
 */
package unnamed;

import android.util.Log;

import com.bradedex.track.JKSdk;

public class NotchInfoTask implements Runnable
{
    public final PostLoadTask task;

    public NotchInfoTask( PostLoadTask task )
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        Log.i( "xyz", "notch:" + JKSdk.getPhoneNotchInfo() );
    }
}
