/*
 * Connects the game's SDK callback hooks to the static JKSdk API. Lifecycle and permission events
 * go to the base class first and then to the SDK. onCreate initialises the SDK and registers its
 * loader, login and pay listeners, so it must run before anything else here. login, pay and
 * runCommand turn game requests into SDK calls. login keeps the latest activity and context plus a
 * timestamp used to drop rapid repeats, and pay reads the shared static openId.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bradedex.track.JKSdk;

import xc.yi.XiyouActivity;

public class JingKeSdkBridge extends SdkCallback
{
    /**
     * Static, so every instance shares one value; pay hands it to launchPay as it stands, which is
     * null if nothing assigned it.
     */
    public static String openId;

    public Activity activity;
    public Context context;
    public boolean loginInProgress = false;
    /**
     * Starts at zero, so the first login request always passes the two-second check.
     */
    public long lastLoginTime = 0L;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This hook receives no activity, so the SDK is given the one from
        // XiyouActivity.getInstance().
        JKSdk.onRequestPermissionsResult(XiyouActivity.getInstance(), requestCode, permissions, grantResults);
    }

    @Override
    public void onResume(Activity activity)
    {
        super.onResume(activity);
        JKSdk.onResume(activity);

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        super.onCreate(activity, savedInstanceState);
        JKSdk.init();
        JKSdk.onCreate(activity, savedInstanceState);
        JKSdk.setLoaderListener(new LoaderListener2(this, activity));
        JKSdk.setLoginListener(new LoginListener2(this));
        JKSdk.setPayListener(new PayListener2(this));
    }

    @Override
    public void runCommand(String msg, Activity activity)
    {
        // The command is the text before the first colon. "openurl" expects the rest, the URL with
        // its own colons, as the second field.
        String[] split = msg.split(":", 2);
        // ExitGame and SwitchAccount only log, and unrecognised commands do nothing.
        switch (split[0])
        {
            case "ExitGame":
                Log.d("JingKe-SDK", "JAVA退出回调");
                break;
            case "SwitchAccount":
                Log.d("JingKe-SDK", "JAVA切换账号");
                break;
            case "openurl":
                JKSdk.showPrivacyAgreement(split[1]);
                break;
            default:
                break;
        }
    }

    @Override
    public void login(String unionId, Activity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
        // Ignore repeated login requests within two seconds
        if (System.currentTimeMillis() - this.lastLoginTime < 2000)
        {
            return;
        }
        try
        {
            // lastLoginTime is set only after beforeLogin returns, so if beforeLogin throws, the
            // next request is not held back.
            GameCore.beforeLogin();
            lastLoginTime = System.currentTimeMillis();
            JKSdk.showLogin(activity);

        } catch (Exception e)
        {
            e.printStackTrace();
            Log.d("ppxy", "ex: " + e.toString());
        }
        // Runs even when showLogin threw, but not when the request was dropped by the time check.
        GameCore.afterLogin();
    }

    @Override
    public void onPause(Activity activity)
    {
        super.onPause(activity);
        JKSdk.onPause(activity);
    }

    @Override
    public void pay(String msg, Activity activity)
    {
        Log.d("jingkeisdk", "pay info : " + msg);
        // The message holds at least six colon-separated fields. For "g1:a:650:1:p:s", goodsName
        // is "g1#a#650#1#p#s", the order id is "g1" plus the current millis, field 2 is passed
        // both as the int 650 and as text, and the last argument is 650/100*10 = 60 with a fixed
        // suffix, since integer division drops the remainder.
        String[] split = msg.split(":");
        String goodsName = split[0] + "#" + split[1] + "#" + split[2] + "#" + split[3] + "#" + split[4] + "#" + split[5];
        JKSdk.launchPay(split[4], split[0] + System.currentTimeMillis(), goodsName, Integer.parseInt(split[2]), "CNY", Integer.parseInt(split[3]), split[2], openId, GameCore.session.roleName, 0, 12, 0, Integer.parseInt(split[2]) / 100 * 10 + "元宝");
    }


    @Override
    public void onStop(Activity activity)
    {
        super.onStop(activity);
        JKSdk.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity)
    {
        super.onDestroy(activity);
        JKSdk.onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity)
    {
        super.onRestart(activity);
        JKSdk.onRestart(activity);
    }

    @Override
    public void onStart(Activity activity)
    {
        super.onStart(activity);
        JKSdk.onStart(activity);
    }
}
