/*
 * Payment callbacks from the tracking SDK that only log: cancel, failure and success log the
 * message, while processing does nothing.
 */
package unnamed;

import android.util.Log;

import com.bradedex.track.Listener.PayListener;

public class PayListener2 implements PayListener
{
    public final JingKeSdkBridge sdk;

    public PayListener2( JingKeSdkBridge sdk )
    {
        this.sdk = sdk;
    }

    @Override
    public void onCancel( int code, String message )
    {
        Log.i( "xyz", "jksdk pay cancel:" + message );
    }

    @Override
    public void onFail( int code, String message )
    {
        Log.i( "xyz", "jksdk pay fail:" + message );
    }

    @Override
    public void onProcessing( int code, String message )
    {

    }

    @Override
    public void onSuccess( int code, String message )
    {
        // Success is only logged; no game state is changed here.
        Log.i( "xyz", "jksdk pay success:" + message );
    }
}
