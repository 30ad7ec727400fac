/*
 * Handles login results from the tracking SDK. On success it parses the message as JSON, stores
 * open_id in JingKeSdkBridge.openId and passes access_token to LoginManager.login. On logout it
 * clears openId, sets LoginManager.loggedOut and resets the login panel. A failure is only logged.
 */
package unnamed;

import android.util.Log;

import com.bradedex.track.Listener.LoginListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginListener2 implements LoginListener
{
    public final JingKeSdkBridge sdk;

    public LoginListener2( JingKeSdkBridge sdk )
    {
        this.sdk = sdk;
    }

    @Override
    public void onFail( int code, String message )
    {
        Log.i( "xyz", "jksdk login fail:" + message );
    }

    @Override
    public void onLogout( int code, String message )
    {
        Log.i( "xyz", "jksdk logout success:" + message );
        JingKeSdkBridge.openId = null;
        LoginManager.loggedOut = true;
        LoginManager.loginPanel.reset();
    }

    @Override
    public void onSuccess( int code, String message )
    {
        Log.i( "xyz", "jksdk login success" );

        try
        {
            // Invalid JSON throws here, before openId is assigned, so a previous openId stays in
            // place.
            JSONObject jsonObject = new JSONObject( message );
            // openId is set before access_token is read. If only access_token is missing, openId
            // stays set but login is never called.
            JingKeSdkBridge.openId = jsonObject.getString( "open_id" );
            String token = jsonObject.getString( "access_token" );
            // The second argument is always the same fixed string, whatever the SDK returned.
            LoginManager.login( token, "aaa" );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }
    }
}
