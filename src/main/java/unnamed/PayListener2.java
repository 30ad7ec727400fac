package unnamed;

import android.util.Log;

import com.bradedex.track.Listener.PayListener;

/**
 * Only logs pay results; processing updates are ignored and nothing changes game state.
 */
public class PayListener2 implements PayListener
{
    public final JingKeSdkBridge sdk;

    public PayListener2( JingKeSdkBridge sdk )
    {
        this.sdk = sdk;
    }

    @Override
    public void onCancel( int i, String s )
    {
        Log.i( "xyz", "jksdk pay cancel:" + s );
    }

    @Override
    public void onFail( int i, String s )
    {
        Log.i( "xyz", "jksdk pay fail:" + s );
    }

    @Override
    public void onProcessing( int i, String s )
    {

    }

    @Override
    public void onSuccess( int i, String s )
    {
        Log.i( "xyz", "jksdk pay success:" + s );
    }
}
