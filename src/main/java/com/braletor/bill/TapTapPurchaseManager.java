/*
 * Connects the TapTap SDK to the shared purchase/platform base: initSdk reads the client
 * credentials, boots TapBootstrap and registers an anti-addiction callback, and login obtains a
 * TapTap user and starts the anti-addiction check. The user's token fields are kept in mLoginInfo,
 * and only when the anti-addiction kit reports that the game may start (type 500) is that data
 * posted as event 1100 on the EventBus. initSdk must therefore run before login. Account switches,
 * real-name failures and logouts clear mLoginInfo and notify platformListener, and onEvent relays
 * pause, resume and third-party login-failure events to the SDKs.
 */
package com.braletor.bill;

import android.app.Activity;
import android.os.Handler;

import cn.leancloud.json.JSON;

import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.common.CommonPurchase;
import com.braletor.lib_billing.common.bean.Order;
import com.braletor.lib_billing.common.config.PlatformConfig;
import com.braletor.lib_billing.common.util.JsonUtils;
import com.ixtenix.talkingfriends.bradedex.LimitUtils;
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tapsdk.bootstrap.Callback;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tds.common.entities.TapConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TapTapPurchaseManager extends CommonPurchase {

    /**
     * These are keys looked up in PlatformConfig, not the credentials themselves.
     */
    private static final String TAP_CLIENT_ID = "tap_client_id";
    private static final String TAP_CLIENT_TOKEN ="tap_client_token";
    private static final String TAP_SERVER_URL = "tap_server_url";

    private String mClientId;
    private String mClientToken;

    private Order mOrder;

    /**
     * JSON string of the TapTap token fields, written by userDataLogin, read by enterGame, and set
     * to null when the anti-addiction callback reports a switch, a real-name stop or type 1001.
     */
    private String mLoginInfo;

    @Override
    public void initSdk(Activity activity) {
        super.initSdk(activity);
        this.mActivity = activity;
        LogUtils.d("TapTapPurchaseManager--initSdk");
        mClientId = PlatformConfig.getInstance().get(TAP_CLIENT_ID);
        mClientToken = PlatformConfig.getInstance().get(TAP_CLIENT_TOKEN);

        // Runs after mClientId and mClientToken are read, because the TapConfig built in init uses
        // them.
        init(activity);

        // Payment limits are off, online-time limits are on, and the anti-addiction UI offers a
        // switch-account option.
        AntiAddictionFunctionConfig config = new AntiAddictionFunctionConfig.Builder()
                .enablePaymentLimit(false)
                .enableOnLineTimeLimit(true)
                .showSwitchAccount(true)
                .build();
        AntiAddictionUIKit.init(activity, mClientId, config, new AntiAddictionUICallback() {
            @Override
            public void onCallback(int type, Map<String, Object> result) {
                LogUtils.d("TapTapPurchaseManager--AntiAddictionUIKit:" + type);
                switch (type) {
                    case 500:
                        // 游戏侧处理游戏进入事件
                        //游戏的主逻辑开始启动的地方。
                        AntiAddictionUIKit.enterGame();
                        // Forwards the login only if userDataLogin has already stored mLoginInfo;
                        // otherwise enterGame reports a login error.
                        enterGame();

                        int ageRange = AntiAddictionKit.currentUserAgeLimit();
                        LogUtils.d("TapTapPurchaseManager--ageRange:" + ageRange);
                        // The age limit is mapped to a stored age 3000 ms later; for example 8
                        // stores 10, 16 stores 16 and 18 stores 20, while any unlisted value
                        // stores nothing.
                        if (ageRange > 0) {
                            final int finalAgeRange = ageRange;
                            // new Handler() binds to the Looper of the thread delivering this
                            // callback, so that thread must have one.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    switch (finalAgeRange) {
                                        case 0:
                                            LimitUtils.getInstance().saveVeriftStateAndAge(5);
                                            break;
                                        case 8:
                                            LimitUtils.getInstance().saveVeriftStateAndAge(10);
                                            break;
                                        case 16:
                                            LimitUtils.getInstance().saveVeriftStateAndAge(16);
                                            break;
                                        case 18:
                                            LimitUtils.getInstance().saveVeriftStateAndAge(20);
                                            break;
                                    }
                                }
                            }, 3000);
                        }
                        break;
                    case 1000:
                        // 游戏侧处理游戏切换账户调用
                        if (platformListener != null) {
                            platformListener.onLogoutSuccess();
                        }
                        // Dropping the login data means a later type 500 cannot reuse the old
                        // account's tokens.
                        mLoginInfo = null;
                        break;
                    case 9002:
                        // 实名认证未通过，玩家点击退出游戏 此时可执行退出游戏的逻辑
                        if (platformListener != null) {
                            platformListener.onLoginError("realname is stop");
                        }

                        mLoginInfo = null;
                        break;
                    // Unlike type 1000, this also ends the TDSUser session, though only when a
                    // listener is set; mLoginInfo is cleared either way.
                    case 1001:
                        if (platformListener != null) {
                            TDSUser.logOut();
                            platformListener.onLogoutSuccess();
                        }
                        mLoginInfo = null;
                        break;
                }
            }
        });
    }

    public void init(Activity activity) {
        TapConfig tapConfig = new TapConfig.Builder()
                .withAppContext(activity)
                .withClientId(mClientId)
                .withClientToken(mClientToken)
                .withServerUrl(PlatformConfig.getInstance().get(TAP_SERVER_URL))
                .withRegionType(1)
                .build();
        // TapBootstrap must be initialised before the TDSUser calls made in login and logout.
        TapBootstrap.init(activity, tapConfig);
    }

    @Override
    public void login() {
        super.login();
        LogUtils.d("TapTapPurchaseManager--login");
        // A cached TapTap session is reused without showing the TapTap login screen again.
        TDSUser currentUser = TDSUser.currentUser();
        if (currentUser != null) {
            LogUtils.d("TapTapPurchaseManager--login already");
            userDataLogin(currentUser);
        } else {
            TDSUser.loginWithTapTap(mActivity, new Callback<TDSUser>() {
                @Override
                public void onSuccess(TDSUser tdsUser) {
                    LogUtils.d("TapTapPurchaseManager--login-onSuccess");
                    userDataLogin(tdsUser);
                }

                @Override
                public void onFail(TapError tapError) {
                    LogUtils.d("TapTapPurchaseManager--login--onFailed:" + tapError);
                    // A failure is reported only when both the listener and the error are present.
                    if (platformListener != null && tapError != null) {
                        platformListener.onLoginError(tapError.toString());
                    }
                }
            }, "public_profile");
        }
    }

    private void userDataLogin(TDSUser tdsUser) {
        // authData is serialised with the LeanCloud JSON class and reparsed with org.json; a
        // "taptap" object holding kid, access_token, token_type, mac_key, mac_algorithm and
        // unionid is expected. Any missing key throws JSONException, which is only printed, so
        // neither startup nor mLoginInfo is reached.
        Map authData = (Map) tdsUser.get("authData");
        try {
            String jsonAuthData = JSON.toJSONString(authData);
            LogUtils.d("TapTapPurchaseManager--login jsonAuthData received");
            JSONObject jsonObject = new JSONObject(jsonAuthData);
            JSONObject taptapData = jsonObject.getJSONObject("taptap");
            String kid = taptapData.getString("kid");
            String access_token = taptapData.getString("access_token");
            String token_type = taptapData.getString("token_type");
            String mac_key = taptapData.getString("mac_key");
            String mac_algorithm = taptapData.getString("mac_algorithm");
            String unionId = taptapData.getString("unionid");

            // Starts the anti-addiction check for this unionid; its results arrive in the callback
            // registered in initSdk.
            AntiAddictionUIKit.startup(mActivity, true, unionId);

            // Only the five token fields are kept; unionid is used for startup and is not
            // included.
            mLoginInfo = new JsonUtils().toJson("kid", kid).toJson("token_type", token_type).toJson("mac_key", mac_key)
                    .toJson("access_token", access_token).toJson("mac_algorithm", mac_algorithm).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void enterGame() {

        // mLoginInfo is null when login failed or its data was cleared, so game entry becomes a
        // login error instead of an event.
        if (mLoginInfo == null) {
            //登录失败
            platformListener.onLoginError("login is fail");
            return;
        }

        try {
            // The payload is {"extra_str": <login JSON string>, "account_type": 11}, serialised
            // and placed under "third_login_message" in the map posted as event 1100.
            JSONObject object = new JSONObject();
            object.put("extra_str", mLoginInfo);
            object.put("account_type", 11);

            Map callbackMap = new HashMap<>();
            callbackMap.put("third_login_message", object.toString());

            //登录
            EventBus.getInstance().postEvent(1100, callbackMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout() {
        super.logout();

        //退出的操作
        TDSUser.logOut();
        // Both the TapTap account and the anti-addiction session are ended before the listener
        // hears of the logout.
        AntiAddictionUIKit.logout();
        //退出的回调
        if (platformListener != null) {
            platformListener.onLogoutSuccess();
        }
    }

    @Override
    public void onEvent(int eventCode, Object data) {
        super.onEvent(eventCode, data);
        // Codes -1 and -2 resume and pause the anti-addiction timer; 1108 undoes the TapTap and
        // anti-addiction sessions after a failed third-party login without notifying the listener;
        // 1106 only logs when its data is a String.
        switch (eventCode) {
            case 1106:
                if (data instanceof String) {
                    LogUtils.d("TapTapPurchaseManager--THIRD_CREATE_ORDER_SUCCESS === ");
                }
                break;
            case -1:
                AntiAddictionUIKit.enterGame();
                break;
            case -2:
                AntiAddictionUIKit.leaveGame();
                break;
            case 1108:
                LogUtils.i(getClass().getName() + " third login fail");
                TDSUser.logOut();
                AntiAddictionUIKit.logout();
                break;
            default:
                break;
        }
    }
}
