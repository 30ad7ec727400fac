/*
 * Receives the result of loading the tracking SDK. A failure is only logged. On success it reads
 * the SDK config keys as JSON, maps their platform_id to XiyouActivity.unionId, and posts a
 * PostLoadTask to the activity's decor view so the follow-up steps run later on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.bradedex.track.JKSdk;
import com.bradedex.track.Listener.LoaderListener;

import org.json.JSONObject;

import xc.yi.XiyouActivity;

public class LoaderListener2 implements LoaderListener
{
    @SuppressWarnings( "FieldCanBeLocal" )
    public final JingKeSdkBridge sdk;
    public final Activity activity;

    public LoaderListener2( JingKeSdkBridge sdk, Activity activity )
    {
        this.sdk = sdk;
        this.activity = activity;
    }

    @Override
    public void onFail()
    {
        Log.i( "xyz", "jksdk load fail" );
    }

    @Override
    public void onSuccess()
    {
        Log.i( "xyz", "jksdk load success" );
        try
        {
            JSONObject jsonObject = new JSONObject( JKSdk.getConfigKeys() );
            int platform_id = jsonObject.getInt( "platform_id" );
            // map the SDK platform id to the game's union id
            switch ( platform_id )
            {
                // Ids other than 50 and 419 match no case, so unionId keeps whatever value it had
                // before.
                case 50:
                {
                    XiyouActivity.unionId = "90001";
                }
                break;

                case 419:
                {
                    XiyouActivity.unionId = "90000";
                }
                break;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        // This sits outside the try, so the task is posted even when the config could not be read
        // or parsed.
        activity.getWindow().getDecorView().post( new PostLoadTask( this ) );

    }
}
