/*
 * Declares the hooks an activity forwards to the SDK side: lifecycle steps, activity and
 * permission results, key presses, login, payment and command messages. handleKeyDown is the only
 * hook whose default does anything: it passes the key to the SDK's static onKeyDown and returns
 * its result. The shared concrete instance comes from CallbackHolder, which creates a
 * JingKeSdkBridge.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bradedex.track.JKSdk;

/**
 * Bridge between the activity and the SDK. Lifecycle hooks default to doing nothing. Subclasses
 * must supply login, runCommand and pay.
 */
public abstract class SdkCallback {

    public abstract void login(String unionId,Activity activity, Context context);

    public  boolean handleKeyDown(Activity activity,int keyCode, KeyEvent event){
        return JKSdk.onKeyDown(activity, keyCode, event);
    };

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent){};

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){};

    public void onCreate(Activity activity, Bundle savedInstanceState){};

    public void onStart(Activity activity){};

    public void onRestart(Activity activity){};

    public void onResume(Activity activity){};

    public void onPause(Activity activity){};

    public void onStop(Activity activity){};

    public void onDestroy(Activity activity){};

    public abstract void  runCommand(String msg,Activity activity);

    public abstract void pay(String msg,Activity activity);
}
