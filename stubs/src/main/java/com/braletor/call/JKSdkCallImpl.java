package com.braletor.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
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
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.bootstrap.account.TDSUser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the JK SDK host (com.braletor.call.JKSdkCallImpl), the class JKSdk loads by name
 * and calls by reflection; it has every method JKSdk reflects, with the same parameter types.
 * Results go to the Handler given to getInstance as Messages whose obj is a Bundle keyed by
 * JKSdk's constants:
 * <ul>
 * <li>onCreate sets up the TapTap channel (the project's TapTapPurchaseManager) and posts LOADER
 * (code 0); getConfigKeys gives the configuration as JSON, with the int platform_id (419, or the
 * system property sdk.platform_id) and the channel's tap_* settings.</li>
 * <li>showLogin signs in through the channel (TapTap login, anti-addiction startup, 500,
 * enterGame); its EventBus event 1100 becomes LOGIN with open_id (the TapTap account) and
 * access_token (the TapTap token). A channel sign-in error becomes a failed LOGIN.</li>
 * <li>logout, or the anti-addiction's 1001, signs out: LOGOUT, once per signed-in session.</li>
 * <li>launchPay and the other pay entries answer unpaid: PAY with pay_type 1 (FAIL).</li>
 * <li>showPrivacyAgreement and goToWeb open RealNameWebView with the URL in extra WebViewUrl.</li>
 * </ul>
 * Ads, analytics, sharing, sensors, location, push and the like are not in the stand-in: those
 * calls are logged and do nothing.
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

    private static void ignore(String method) {
        LogUtils.d("JKSdkCallImpl--" + method + ": not in the stand-in SDK");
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

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        LogUtils.d("JKSdkCallImpl--onSaveInstanceState");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        LogUtils.d("JKSdkCallImpl--onNewIntent");
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.d("JKSdkCallImpl--onRequestPermissionsResult " + requestCode);
    }

    /** The stand-in shows no screen of its own over the game, so it never takes the key. */
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    /** The stand-in starts no activity for a result, so none is its own. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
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

    public String getPhoneMessages() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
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

    /** Real-name verification is done once the anti-addiction session knows the player's age. */
    public boolean isShowIDCardView() {
        return AntiAddictionKit.currentUserAgeLimit() >= 0;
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

    public void launchPay(String uid, String channelOrderNo, String goodsName, int amount, String gameOrderNo,
                          int serverId, String serverName, String roleId, String roleName, int roleLevel,
                          int vip, int payScale, String extensionInfo, String extra) {
        unpaid(channelOrderNo);
    }

    public void launchPurchaseWithNotifyUrl(String uid, String channelOrderNo, String goodsName, int amount, String gameOrderNo,
                                            int serverId, String serverName, String roleId, String roleName, int roleLevel,
                                            int vip, int payScale, String extensionInfo, String amazonNotifyUrl) {
        unpaid(channelOrderNo);
    }

    public void toPay(String uid, String channelOrderNo, String goodsName, int amount, String gameOrderNo,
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

    public void goToWeb(String url, int screenOrientation) {
        showPrivacyAgreement(url);
    }

    // ---- services the stand-in does not have

    public void setLogFileEnable(boolean isSave, int saveDays) { ignore("setLogFileEnable"); }
    public void setPermissionsManagement() { ignore("setPermissionsManagement"); }
    public void postErrorLog(String errorMsg) { ignore("postErrorLog"); }
    public void postCrashLog(String crashMsg) { ignore("postCrashLog"); }
    public void setAdListener() { ignore("setAdListener"); }
    public void setPushListener() { ignore("setPushListener"); }
    public void setSubscribeListener() { ignore("setSubscribeListener"); }
    public void setFloatViewLocation(int locationX, int locationY, int times) { ignore("setFloatViewLocation"); }
    public void setFloatViewLocation(int scene) { ignore("setFloatViewLocation"); }
    public void setIsFirstRunListener() { ignore("setIsFirstRunListener"); }
    public void setSensorListener() { ignore("setSensorListener"); }
    public void setOverseasShareListener() { ignore("setOverseasShareListener"); }
    public void initAd(Activity activity, String advertisingId) { ignore("initAd"); }
    public void initAd(Activity activity) { ignore("initAd"); }
    public boolean isOpeningAd(String locationId) { return false; }
    public void adCustomizeEvent(int eventId) { ignore("adCustomizeEvent"); }
    public void adCustomizeEvent(int eventId, String params) { ignore("adCustomizeEvent"); }
    public void fetchAd(String locationId) { ignore("fetchAd"); }
    public void showAd(String locationId) { ignore("showAd"); }
    public void closeAd(String locationId) { ignore("closeAd"); }
    public void recycleAd() { ignore("recycleAd"); }
    public void fetchInterAd() { ignore("fetchInterAd"); }
    public void fetchInterAd(String adType) { ignore("fetchInterAd"); }
    public void fetchInterAd(String adType, String advertisingId) { ignore("fetchInterAd"); }
    public void showInterAd() { ignore("showInterAd"); }
    public void showInterAd(String adType) { ignore("showInterAd"); }
    public void fetchBannerAd() { ignore("fetchBannerAd"); }
    public void fetchBannerAd(String adType) { ignore("fetchBannerAd"); }
    public void fetchBannerAd(String adType, String advertisingId) { ignore("fetchBannerAd"); }
    public void isShowBannerAd(boolean isShow) { ignore("isShowBannerAd"); }
    public void isShowBannerAd(boolean isShow, String locationId) { ignore("isShowBannerAd"); }
    public void showBannerAd(Activity activity, int gravity) { ignore("showBannerAd"); }
    public void showBannerAd(Activity activity, int gravity, String adType) { ignore("showBannerAd"); }
    public void showBannerAd(Activity activity, int align, int format) { ignore("showBannerAd"); }
    public void showBannerAd(Activity activity, int align, int format, String adType) { ignore("showBannerAd"); }
    public void fetchRewardAd() { ignore("fetchRewardAd"); }
    public void fetchRewardAd(String adType) { ignore("fetchRewardAd"); }
    public void fetchRewardAd(String adType, String advertisingId) { ignore("fetchRewardAd"); }
    public void showRewardAd() { ignore("showRewardAd"); }
    public void showRewardAd(String adType) { ignore("showRewardAd"); }
    public void initPush() { ignore("initPush"); }
    public void initPay(int version, String key, int orientation, String title, String akey) { ignore("initPay"); }
    public void startGravitySensor() { ignore("startGravitySensor"); }
    public void startGyroscopeSensor() { ignore("startGyroscopeSensor"); }
    public void startLocation(int locationWay, boolean needIP, int type, int interval, boolean isAddress,
                              boolean isFloor, boolean isBuilding, int requestType, boolean isFirst,
                              boolean isGetLastpsp, boolean copy, int netTimeOut) { ignore("startLocation"); }
    public void stopLocation() { ignore("stopLocation"); }
    public void initMap() { ignore("initMap"); }
    public void initAliyunParameter(String accessKeyId, String accessKeySecret, String endPoint) { ignore("initAliyunParameter"); }
    public void sendAliyun(String localPath, String bucketName, String folder, String fileName, String sdkVersionName) { ignore("sendAliyun"); }
    public void oppoLeisure() { ignore("oppoLeisure"); }
    public void startVibrate(long duration) { ignore("startVibrate"); }
    public void gotoMarket() { ignore("gotoMarket"); }
    public void facebookShare(String content, String quote) { ignore("facebookShare"); }
    public void facebookShare(String content) { ignore("facebookShare"); }
    public void googleShare(String mimeType, String subject, String text) { ignore("googleShare"); }
    public void twitterShare(String mimeType, String subject, String text) { ignore("twitterShare"); }
    public void stepStart(int stepCode, String loginId, int result) { ignore("stepStart"); }
    public void stepEnd(int stepCode, String loginId, int result) { ignore("stepEnd"); }
    public void taskStart(int code, String loginId, int loginIdType, int bus, int result) { ignore("taskStart"); }
    public void taskProcessing(int code, String loginId, int loginIdType, int totalSize, int nowSize, int bus) { ignore("taskProcessing"); }
    public void taskFinish(int code, String loginId, int loginIdType, int bus, int result) { ignore("taskFinish"); }
    public void customizeEvent(int eventId) { ignore("customizeEvent"); }
    public void customizeEvent(int eventId, String params) { ignore("customizeEvent"); }
    public void appflyerCustomEvent(String eventName, String eventValue) { ignore("appflyerCustomEvent"); }
    public void firebaseAnalyticsCustomEvent(String eventName, String eventValue) { ignore("firebaseAnalyticsCustomEvent"); }
    public void facebookCustomEvent(String eventName, String eventValue) { ignore("facebookCustomEvent"); }
    public void roleLogin(int op1, String op2, String op3, int op4, int op5, int op6, int op7,
                          int op8, int op9, int op10, String op11, int op12) { ignore("roleLogin"); }
    public void roleRegister(int op1, String op2, String op3, int op4, int op5, int op6, int op7,
                             int op8, int op9, int op10, String op11, int op12) { ignore("roleRegister"); }
    public void paySuccess(int op1, String op2, int op3, int op4, int op5, String op6, int op7, String op8, String op9, String op10, int op11) { ignore("paySuccess"); }
    public void payCancel(int op1, String op2, int op3, int op4, int op5, String op6, int op7, String op8, String op9, String op10, int op11) { ignore("payCancel"); }
    public void payRequest(int op1, String op2, int op3, int op4, int op5, String op6, int op7, String op8, String op9, String op10, int op11) { ignore("payRequest"); }
    public void payFail(int op1, String op2, int op3, int op4, int op5, String op6, int op7, String op8, String op9, String op10, int op11) { ignore("payFail"); }
    public void alterCurrency(int i1, String s1, String s2, int i2, String s3, int i3, int i4, int i5, int i6, int i7, String s4, int i8, String s5) { ignore("alterCurrency"); }
    public void getCaptureScreenCompleted(String screenPath) { ignore("getCaptureScreenCompleted"); }
    public void getFriendList() { ignore("getFriendList"); }
    public void operateFinal(int operateType, String content) { ignore("operateFinal"); }
    public void getVerificationInfo() { ignore("getVerificationInfo"); }
    public void startVerifyActivity() { ignore("startVerifyActivity"); }
    public void showIDCardView() { ignore("showIDCardView"); }
    public void cancelAccountData() { ignore("cancelAccountData"); }
    public void getABTestVersion() { ignore("getABTestVersion"); }
    public void showTipView() { ignore("showTipView"); }
    public void addEvent(String eventType, String eventName, String isSuccess, String errMsg, long timeSpan,
                         long beginTime, String userId, long serverId, String eventData, boolean isSync) { ignore("addEvent"); }
    public void logCompletedTutorialEvent(String levelId, boolean isComplete) { ignore("logCompletedTutorialEvent"); }
    public void logCreateGroupEvent(String groupId, String groupName, String type, String content) { ignore("logCreateGroupEvent"); }
    public void logJoinGroupEvent(String groupId, String groupName, String type) { ignore("logJoinGroupEvent"); }
    public void logAchievedLevelEvent(String levelId) { ignore("logAchievedLevelEvent"); }
}
