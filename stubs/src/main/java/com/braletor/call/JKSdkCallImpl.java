package com.braletor.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.WindowInsets;

import com.bradedex.track.JKSdk;
import com.braletor.bill.TapTapPurchaseManager;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.common.CommonPurchase;
import com.braletor.lib_billing.common.config.PlatformConfig;
import com.ixtenix.talkingfriends.bradedex.real.RealNameWebView;
import com.tapsdk.bootstrap.account.TDSUser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the JK SDK host (com.braletor.call.JKSdkCallImpl), the class JKSdk loads by name
 * and calls by reflection. It has only the methods that JKSdk reflects on the game's paths, with
 * the same parameter types; JKSdk answers "" for any other. Results go to the Handler given to
 * getInstance as Messages whose obj is a Bundle keyed by JKSdk's constants. onCreate sets up the
 * TapTap channel (the project's TapTapPurchaseManager) and posts LOADER (code 0). getConfigKeys
 * gives the configuration as JSON, with the int platform_id (419, or the system property
 * sdk.platform_id) and the channel's tap_* settings. showLogin signs in through the channel
 * (TapTap login, anti-addiction startup, 500, enterGame), and its EventBus event 1100 becomes
 * LOGIN with open_id (the TapTap account) and access_token (the TapTap token); a channel sign-in
 * error becomes a failed LOGIN. logout, or the anti-addiction's 1001, signs out with LOGOUT, once
 * per signed-in session. launchPay answers unpaid: PAY with pay_type 1 (FAIL).
 * showPrivacyAgreement opens RealNameWebView with the URL in extra WebViewUrl.
 */
public class JKSdkCallImpl {

    public static final int DEFAULT_PLATFORM_ID = 419;
    /** EventBus event of a finished third-party (TapTap) sign-in. */
    public static final int EVENT_THIRD_LOGIN = 1100;

    private static JKSdkCallImpl instance;

    private final Handler handler;
    private final Map<String, Object> config = new LinkedHashMap<>();
    private final TapTapPurchaseManager channel = new TapTapPurchaseManager();
    private Activity activity;
    private volatile boolean signedIn;

    private JKSdkCallImpl(Handler handler) {
        this.handler = handler;
        config.put("platform_id", Integer.getInteger("sdk.platform_id", DEFAULT_PLATFORM_ID));
        config.put("tap_client_id", "jk-standin-client");
        config.put("tap_client_token", "jk-standin-token");
        config.put("tap_server_url", "http://127.0.0.1");
        channel.setPlatformListener(new CommonPurchase.PlatformListener() {
            @Override
            public void onLogoutSuccess() {
                if (signedIn) {
                    signedIn = false;
                    Bundle bundle = new Bundle();
                    bundle.putInt(JKSdk.LOGOUT_CODE, JKSdk.SUCCESS);
                    bundle.putString(JKSdk.LOGOUT_MESSAGE, "signed out");
                    post(JKSdk.LOGOUT_TYPE, bundle);
                }
            }

            @Override
            public void onLoginError(String message) {
                loginFailed(message);
            }
        });
        EventBus.getInstance().register(new EventBus.Listener() {
            @Override
            public void onEvent(int eventCode, Map data) {
                if (eventCode == EVENT_THIRD_LOGIN) {
                    thirdLoginDone(data);
                }
            }
        });
    }

    public static synchronized JKSdkCallImpl getInstance(Handler handler) {
        if (instance == null) {
            instance = new JKSdkCallImpl(handler);
        }
        return instance;
    }

    private void post(int what, Bundle bundle) {
        Message.obtain(handler, what, bundle).sendToTarget();
    }

    // ---- lifecycle

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        LogUtils.d("JKSdkCallImpl--onCreate");
        this.activity = activity;
        for (Map.Entry<String, Object> entry : config.entrySet()) {
            PlatformConfig.getInstance().put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        channel.initSdk(activity);
        Bundle bundle = new Bundle();
        bundle.putInt(JKSdk.LOADER_CODE, JKSdk.SUCCESS);
        bundle.putString(JKSdk.LOADER_MESSAGE, "loaded");
        post(JKSdk.LOADER_TYPE, bundle);
    }

    public void onStart(Activity activity) {
        LogUtils.d("JKSdkCallImpl--onStart");
    }

    public void onRestart(Activity activity) {
        LogUtils.d("JKSdkCallImpl--onRestart");
    }

    public void onResume(Activity activity) {
        LogUtils.d("JKSdkCallImpl--onResume");
    }

    public void onPause(Activity activity) {
        LogUtils.d("JKSdkCallImpl--onPause");
    }

    public void onStop(Activity activity) {
        LogUtils.d("JKSdkCallImpl--onStop");
    }

    public void onDestroy(Activity activity) {
        LogUtils.d("JKSdkCallImpl--onDestroy");
    }

    /** The stand-in shows no screen of its own over the game, so it never takes the key. */
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    // ---- listeners: JKSdk keeps them and dispatches what is posted to the handler

    public void setLoaderListener() {
    }

    public void setLoginListener() {
    }

    public void setPayListener() {
    }

    // ---- configuration and device

    public String getConfigKeys() {
        return new JSONObject(config).toString();
    }

    /** The display cutout of the activity's window: whether there is one and its top inset. */
    public String getPhoneNotchInfo() {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("notch", cutout != null);
        info.put("notch_height", cutout == null ? 0 : cutout.getSafeInsetTop());
        return new JSONObject(info).toString();
    }

    // ---- sign-in

    public void showLogin(Activity activity) {
        LogUtils.d("JKSdkCallImpl--showLogin");
        activity.runOnUiThread(channel::login);
    }

    public void logout() {
        LogUtils.d("JKSdkCallImpl--logout");
        channel.logout();
    }

    /** The channel's event 1100: third_login_message holds extra_str, the TapTap token fields. */
    private void thirdLoginDone(Map data) {
        try {
            JSONObject message = new JSONObject((String) data.get("third_login_message"));
            JSONObject extra = new JSONObject(message.getString("extra_str"));
            JSONObject login = new JSONObject();
            login.put("open_id", TDSUser.currentUser().getObjectId());
            login.put("access_token", extra.getString("access_token"));
            signedIn = true;
            Bundle bundle = new Bundle();
            bundle.putInt(JKSdk.LOGIN_CODE, JKSdk.SUCCESS);
            bundle.putString(JKSdk.LOGIN_MESSAGE, login.toString());
            post(JKSdk.LOGIN_TYPE, bundle);
        } catch (JSONException e) {
            loginFailed("bad third_login_message: " + e.getMessage());
        }
    }

    private void loginFailed(String message) {
        Bundle bundle = new Bundle();
        bundle.putInt(JKSdk.LOGIN_CODE, 1);
        bundle.putString(JKSdk.LOGIN_MESSAGE, message);
        post(JKSdk.LOGIN_TYPE, bundle);
    }

    // ---- pay: the stand-in has no billing, every order stays unpaid

    private void unpaid(String channelOrderNo) {
        LogUtils.d("JKSdkCallImpl--pay " + channelOrderNo + ": unpaid");
        Bundle bundle = new Bundle();
        bundle.putInt(JKSdk.PAY_TYPE1, JKSdk.PAY.FAIL);
        bundle.putInt(JKSdk.PAY_CODE, JKSdk.PAY.FAIL);
        bundle.putString(JKSdk.PAY_MESSAGE, "order " + channelOrderNo + " not paid: no billing in the stand-in SDK");
        post(JKSdk.PAY_TYPE, bundle);
    }

    public void launchPay(String uid, String channelOrderNo, String goodsName, int amount, String gameOrderNo,
                          int serverId, String serverName, String roleId, String roleName, int roleLevel,
                          int vip, int payScale, String extensionInfo) {
        unpaid(channelOrderNo);
    }

    // ---- web pages

    public void showPrivacyAgreement(String url) {
        Intent intent = new Intent(activity, RealNameWebView.class);
        intent.putExtra("WebViewUrl", url);
        activity.startActivity(intent);
    }
}
