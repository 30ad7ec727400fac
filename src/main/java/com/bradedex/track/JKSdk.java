/*
 * Exposes a static facade that forwards game calls by reflection to an implementation class loaded
 * by name, and hands the implementation's results back to per-feature listeners. init must run
 * first. It resolves the class, gets an instance from the class's static getInstance(Handler) with
 * mainHandle, and stores both in static fields that reflect reads on every call. Setters store a
 * listener in a static field, and some also notify the implementation with a no-argument call.
 * Results arrive as Messages whose what selects a handleX method, which reads a Bundle and calls
 * the matching listener if one is set.
 */
package com.bradedex.track;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.bradedex.track.Listener.ABTestInfoListener;
import com.bradedex.track.Listener.AdConfigLoadListener;
import com.bradedex.track.Listener.AdListener;
import com.bradedex.track.Listener.CancelAcountListener;
import com.bradedex.track.Listener.CaptureScreenAction;
import com.bradedex.track.Listener.IGameFriendsListener;
import com.bradedex.track.Listener.IsFirstRunListener;
import com.bradedex.track.Listener.LoaderListener;
import com.bradedex.track.Listener.LoginListener;
import com.bradedex.track.Listener.MapEventListener;
import com.bradedex.track.Listener.OverseasShareListener;
import com.bradedex.track.Listener.PayListener;
import com.bradedex.track.Listener.PushListener;
import com.bradedex.track.Listener.SensorListener;
import com.bradedex.track.Listener.StartVerificationListener;
import com.bradedex.track.Listener.SubscribeListener;
import com.bradedex.track.Listener.VerificationInfoListener;

public class JKSdk {

    /**
     * Shared log tag for every Log call in the class, whatever the feature.
     */
    public static final String TAG = "LogUtils";
    /**
     * Implementation instance returned by getInstance. It stays null until init succeeds, and
     * while it is null every forwarding call returns "" without invoking anything.
     */
    public static Object sJKSdkImplObject;
    /**
     * Implementation class resolved by name in init. reflect checks this field before the
     * instance.
     */
    public static Class<?> sJKSdkImplClass;

    /**
     * Result code meaning success for loader, login and game-friends results. Bundle.getInt
     * returns 0 for a missing key, so those handlers treat a result Bundle without its code key as
     * a success.
     */
    public static final int SUCCESS = 0;
    public static final String LOGIN_CODE = "login_code";
    public static final String LOGIN_MESSAGE = "login_message";
    public static final String LOGOUT_CODE = "logout_code";
    public static final String LOGOUT_MESSAGE = "logout_message";

    /**
     * Message.what values that mainHandle switches on to pick a handler. A what outside 0 to 16
     * matches no case, and the message is dropped without a callback.
     */
    public static final int LOADER_TYPE = 0;
    public static final int LOGIN_TYPE = 1;
    public static final int LOGOUT_TYPE = 2;
    public static final int PAY_TYPE = 3;
    public static final int SENSOR_TYPE = 4;
    public static final int MAP_TYPE = 5;
    public static final int PUSH_TYPE = 6;
    public static final int GAME_FRIENDS_TYPE = 7;
    public static final int OVERSEAS_SHARE_TYPE = 8;
    public static final int AD_TYPE = 9;
    public static final int IS_FIRST_RUN = 10;
    public static final int CAPTURE_SCREEN = 11;
    public static final int CLEAN_ACOUNT_DATA = 12;
    public static final int GET_VERIFICATION_INFO = 13;
    public static final int START_VERIFICATION_RESULT = 14;
    public static final int AB_TEST_INFO = 15;
    public static final int GOOGLE_SUBSCRIBE = 16;

    public static final String LOADER_CODE = "loader_code";
    public static final String LOADER_MESSAGE = "loader_message";

    public static final String PAY_CODE = "pay_code";
    public static final String PAY_MESSAGE = "pay_message";
    /**
     * PAY_TYPE1 is the Bundle key that handlePay reads to choose a callback, while PAY_TYPE is the
     * message code 3 that routes the Message to handlePay.
     */
    public static final String PAY_TYPE1 = "pay_type";

    public static final String PUSH_TYPE1 = "push_type";
    public static final String PUSH_MESSAGE = "push_message";

    public static final String GAME_FRIENDS_CODE = "game_friends_code";
    public static final String GAME_FRIENDS_MESSAGE = "game_friends_message";

    public static final String AD_TYPE1 = "ad_type";
    public static final String AD_MESSAGE = "ad_message";
    public static final String AD_STATUS = "ad_status";
    public static final String IS_COMPLETE = "is_complete";

    public static final String FIRST_RUN = "first_run";

    public static final String SENSOR_TYPE1 = "sensor_type";
    public static final String SENSOR_MESSAGE = "sensor_message";

    public static final String OVERSEAS_SHARE_TYPE1 = "overseas_share_type";
    public static final String OVERSEAS_SHARE_MESSAGE = "overseas_share_message";

    public static final String MAP_MESSAGE = "map_message";

    /**
     * There is one static slot per result kind, and each setter overwrites the previous listener.
     * Handlers read the slot when the Message is handled, not when it is posted. Setting null
     * silences that kind, because every handler returns without calling anything when its slot is
     * null.
     */
    public static IGameFriendsListener sIGameFriendsListener;
    public static LoaderListener sLoaderListener;
    public static LoginListener sLoginListener;
    public static PayListener sPayListener;
    public static MapEventListener sMapEventListener;
    public static AdListener sAdListener;
    public static AdConfigLoadListener sAdConfigLoadListener;
    public static PushListener sPushListener;
    public static SensorListener sSensorListener;
    public static OverseasShareListener sOverseasShareListener;
    public static IsFirstRunListener sIsFirstRunListener;
    public static CaptureScreenAction captureScreenAction;
    public static CancelAcountListener cancelAcountListener;
    public static VerificationInfoListener verificationInfoListener;
    public static StartVerificationListener startVerificationListener;
    public static ABTestInfoListener abTestInfoListener;
    public static SubscribeListener subscribeListener;

    /**
     * AD_STATUS values. The two CONFIG_LOAD values route an AD_TYPE message to handleAdConfig, and
     * all other values go to handleAd.
     */
    public interface AD {
        String SHOW_SUCCESS = "ad_show_success";
        String SHOW_FAIL = "ad_show_fail";
        String SHOW_COMPLETE = "ad_show_complete";
        String CLOSE = "ad_close";
        String CLICK = "ad_click";
        String FETCH_FAIL = "ad_fetch_fail";
        String FETCH_SUCCESS = "ad_fetch_success";
        String CONFIG_LOAD_SUCCESS = "config_load_success";
        String CONFIG_LOAD_FAIL = "config_load_fail";
    }
    /**
     * Bundle key for the extra string passed to AdListener.showSuccess together with the ad type.
     */
    public static final String AD_VIEW_CONFIG = "ad_view_config";

    /**
     * PUSH_TYPE1 values. A missing key reads as 0, which matches none of them, so handlePush then
     * calls nothing.
     */
    public interface PUSH {
        int REGISTER_SUCCESS = 1;
        int REGISTER_FAIL = 2;
        int MESSAGE = 3;
    }

    /**
     * PAY_TYPE1 values. SUCCESS is 0, so a pay Bundle missing its type key is dispatched to
     * onSuccess.
     */
    public interface PAY {
        int SUCCESS = 0;
        int FAIL = 1;
        int CANCEL = -1;
        int PROCESSING = -2;
    }

    /**
     * OVERSEAS_SHARE_TYPE1 values. They start at 1, so a missing key (read as 0) triggers no
     * callback.
     */
    public interface SHARE {
        int SUCCESS = 1;
        int FAIL = 2;
        int CANCEL = 3;
    }

    // Dispatches results posted by the implementation to the registered listeners on the main thread
    public static Handler mainHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is expected to be the result Bundle. This cast sits before the try, so only
            // exceptions thrown during the dispatch below are caught.
            Bundle bundle = (Bundle) msg.obj;
            try {
                switch (msg.what) {
                    case LOADER_TYPE:
                        Log.d(TAG, "LOADER_TYPE");
                        handleLoader(bundle);
                        break;
                    case LOGIN_TYPE:
                        Log.d(TAG, "LOGIN_TYPE");
                        handleLogin(bundle);
                        break;
                    case LOGOUT_TYPE:
                        Log.d(TAG, "LOGOUT_TYPE");
                        handleLogout(bundle);
                        break;
                    case PAY_TYPE:
                        Log.d(TAG, "PAY_TYPE");
                        handlePay(bundle);
                        break;
                    case SENSOR_TYPE:
                        Log.d(TAG, "SENSOR_TYPE");
                        handleSensor(bundle);
                        break;
                    case IS_FIRST_RUN:
                        Log.d(TAG, "IS_FIRST_RUN");
                        handleIsFirstRun(bundle);
                        break;
                    case OVERSEAS_SHARE_TYPE:
                        Log.d(TAG, "OVERSEAS_SHARE_TYPE");
                        handleOverseasShare(bundle);
                        break;
                    case MAP_TYPE:
                        Log.d(TAG, "MAP_TYPE");
                        handleMap(bundle);
                        break;
                    case PUSH_TYPE:
                        Log.d(TAG, "PUSH_TYPE");
                        handlePush(bundle);
                        break;
                    case GAME_FRIENDS_TYPE:
                        Log.d(TAG, "GAME_FRIENDS_TYPE");
                        handleGameFriends(bundle);
                        break;
                    case AD_TYPE:
                        Log.d(TAG, "AD_TYPE");
                        // Defaulting to "" keeps the String switch from throwing on a missing
                        // status, since switching on a null String throws NullPointerException.
                        final String adStatus = bundle.getString(AD_STATUS, "");
                        switch (adStatus) {
                            case AD.CONFIG_LOAD_SUCCESS:
                            case AD.CONFIG_LOAD_FAIL:
                                handleAdConfig(bundle);
                                break;
                            default:
                                handleAd(bundle);
                                break;
                        }
                        break;
                    case CAPTURE_SCREEN:
                        Log.d(TAG, "CAPTURE_SCREEN");
                        handleCaptureScreen(bundle);
                        break;
                    case CLEAN_ACOUNT_DATA:
                        Log.d(TAG, "CLEAN_ACOUNT_DATA");
                        handleCleanAcount(bundle);
                        break;
                    case GET_VERIFICATION_INFO:
                        Log.d(TAG, "GET_VERIFICATION_INFO");
                        handleVerificationInfo(bundle);
                        break;
                    case START_VERIFICATION_RESULT:
                        Log.d(TAG, "START_VERIFICATION_RESULT");
                        handleStartVerification(bundle);
                        break;
                    case AB_TEST_INFO:
                        Log.i(TAG, "JKSDK ABTest");
                        handleABTest(bundle);
                        break;
                    case GOOGLE_SUBSCRIBE:
                        Log.i(TAG, "GOOGLE_SUBSCRIBE");
                        handleSubscribeListener(bundle);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Forwards the "info" string to the AB-test listener. The string is null if the Bundle lacks
     * that key.
     */
    public static void handleABTest(Bundle bundle) {
        Log.d(TAG, "JKSdk--handleABTest");
        String info = bundle.getString("info");
        if (abTestInfoListener == null) {
            Log.e(TAG, "has not abtest listener");
            return;
        }
        abTestInfoListener.callback(info);
    }

    /**
     * Maps an ad status string to one AdListener callback, each given the ad type from AD_TYPE1.
     * Example: status "ad_close" with IS_COMPLETE absent calls adClosed(type, false), because
     * getBoolean defaults to false. Unknown statuses, including "" from a missing key, reach
     * default and call nothing.
     */
    public static void handleAd(Bundle bundle) {
        String adStatus = bundle.getString(AD_STATUS, "");
        String adType = bundle.getString(AD_TYPE1);
        if (sAdListener == null) {
            Log.d(TAG, "has not setAdListener");
            return;
        }
        switch (adStatus) {
            case AD.SHOW_COMPLETE:
                sAdListener.showComplete(adType);
                break;
            case AD.CLICK:
                sAdListener.adClicked(adType);
                break;
            case AD.CLOSE:
                sAdListener.adClosed(adType, bundle.getBoolean(IS_COMPLETE));
                break;
            case AD.SHOW_SUCCESS:
                sAdListener.showSuccess(adType, bundle.getString(AD_VIEW_CONFIG));
                break;
            case AD.FETCH_FAIL:
                sAdListener.loadFail(adType);
                break;
            case AD.FETCH_SUCCESS:
                sAdListener.loadSuccess(adType);
                break;
            case AD.SHOW_FAIL:
                sAdListener.showFail(adType);
                break;
            default:
                break;
        }
    }

    /**
     * Only the two config statuses call back, both passing the AD_MESSAGE string. mainHandle
     * routes only those two statuses here, so on that path one branch always fires.
     */
    public static void handleAdConfig(Bundle bundle) {
        String adStatus = bundle.getString(AD_STATUS, "");
        if (sAdConfigLoadListener == null) {
            Log.d(TAG, "has not setAdConfigLoadListener");
            return;
        }
        if (adStatus.equals(AD.CONFIG_LOAD_FAIL)) {
            sAdConfigLoadListener.onFail(bundle.getString(AD_MESSAGE));
        } else if (adStatus.equals(AD.CONFIG_LOAD_SUCCESS)) {
            sAdConfigLoadListener.onSuccess(bundle.getString(AD_MESSAGE));
        }
    }

    /**
     * Passes the path stored under "capture_screen_path" to the capture action. Unlike most
     * handlers, it skips a missing action without logging.
     */
    public static void handleCaptureScreen(Bundle bundle) {
        String path = bundle.getString("capture_screen_path");
        if (captureScreenAction != null) {
            captureScreenAction.captureScreen(path);
        }
    }

    /**
     * Hands the "cancel_account_data" string to the listener set by setCancelAcountListener, and
     * does nothing if none is set.
     */
    public static void handleCleanAcount(Bundle bundle) {
        String data = bundle.getString("cancel_account_data");
        if (cancelAcountListener != null) {
            cancelAcountListener.cleanAcount(data);
        }
    }

    /**
     * Code 0 (SUCCESS, also the value read for a missing key) calls onCompleted. Any other code,
     * negative ones included, calls onError. Both callbacks receive the message string.
     */
    public static void handleGameFriends(Bundle bundle) {
        int code = bundle.getInt(GAME_FRIENDS_CODE);
        String message = bundle.getString(GAME_FRIENDS_MESSAGE);
        if (sIGameFriendsListener == null) {
            Log.d(TAG, "has not setIGameFriendsListener");
            return;
        }
        if (code == SUCCESS) {
            sIGameFriendsListener.onCompleted(message);
        } else {
            sIGameFriendsListener.onError(message);
        }
    }

    /**
     * Checks the listener before touching the Bundle, so with no listener even a null Bundle
     * passes without error. A missing FIRST_RUN key reads as false.
     */
    public static void handleIsFirstRun(Bundle bundle) {
        if (sIsFirstRunListener == null) {
            return;
        }
        boolean isFirstRun = bundle.getBoolean(FIRST_RUN);
        sIsFirstRunListener.onFirstRunNotify(isFirstRun);
    }

    /**
     * Only the code decides the outcome: 0 calls onSuccess and anything else calls onFail. Neither
     * callback takes arguments.
     */
    public static void handleLoader(Bundle bundle) {
        Log.d(TAG, "JKSdk--handleLoader");
        int code = bundle.getInt(LOADER_CODE);
        bundle.getString(LOADER_MESSAGE);
        if (sLoaderListener == null) {
            Log.e(TAG, "has not sLoaderListener");
            return;
        }
        if (code == SUCCESS) {
            sLoaderListener.onSuccess();
        } else {
            sLoaderListener.onFail();
        }
    }

    /**
     * Both callbacks receive the code and message, so onFail can tell failure codes apart. Only
     * code 0 means success.
     */
    public static void handleLogin(Bundle bundle) {
        Log.d(TAG, "JKSdk--handleLogin");
        int code = bundle.getInt(LOGIN_CODE);
        String message = bundle.getString(LOGIN_MESSAGE);
        if (sLoginListener == null) {
            Log.e(TAG, "has not setLoginListener");
            return;
        }
        if (code == SUCCESS) {
            sLoginListener.onSuccess(code, message);
        } else {
            sLoginListener.onFail(code, message);
        }
    }

    /**
     * Logout results go to the login listener's onLogout with whatever code arrived. There is no
     * success or failure split here, and no separate logout listener.
     */
    public static void handleLogout(Bundle bundle) {
        Log.d(TAG, "JKSdk--handleLogout");
        int code = bundle.getInt(LOGOUT_CODE);
        String message = bundle.getString(LOGOUT_MESSAGE);
        if (sLoginListener == null) {
            Log.e(TAG, "has not setLoginListener");
            return;
        }
        sLoginListener.onLogout(code, message);
    }

    /**
     * Forwards the MAP_MESSAGE string to onLocation on the listener that was passed to initMap.
     */
    public static void handleMap(Bundle bundle) {
        String message = bundle.getString(MAP_MESSAGE);
        if (sMapEventListener == null) {
            Log.d(TAG, "has not setMapEventListener");
            return;
        }
        sMapEventListener.onLocation(message);
    }

    /**
     * Maps SHARE codes 1, 2 and 3 to onSuccess, onError and onCancel. Other values, including 0
     * from a missing key, call nothing, and none of the callbacks receive the message text.
     */
    public static void handleOverseasShare(Bundle bundle) {
        int type = bundle.getInt(OVERSEAS_SHARE_TYPE1);
        bundle.getString(OVERSEAS_SHARE_MESSAGE);
        if (sOverseasShareListener == null) {
            Log.d(TAG, "has not setOverseasShareListener");
            return;
        }
        switch (type) {
            case SHARE.SUCCESS:
                sOverseasShareListener.onSuccess();
                break;
            case SHARE.FAIL:
                sOverseasShareListener.onError();
                break;
            case SHARE.CANCEL:
                sOverseasShareListener.onCancel();
                break;
        }
    }

    /**
     * Chooses the callback by PAY_TYPE1 and passes it the separate PAY_CODE and message. Example:
     * type -2 with code 500 calls onProcessing(500, message). Type 7 matches no case and calls
     * nothing.
     */
    public static void handlePay(Bundle bundle) {
        int type = bundle.getInt(PAY_TYPE1);
        int code = bundle.getInt(PAY_CODE);
        String message = bundle.getString(PAY_MESSAGE);
        if (sPayListener == null) {
            Log.d(TAG, "payListener is null");
            return;
        }
        switch (type) {
            case PAY.PROCESSING:
                sPayListener.onProcessing(code, message);
                break;
            case PAY.CANCEL:
                sPayListener.onCancel(code, message);
                break;
            case PAY.SUCCESS:
                sPayListener.onSuccess(code, message);
                break;
            case PAY.FAIL:
                sPayListener.onFail(code, message);
                break;
        }
    }

    /**
     * Type 1 means registration success, 2 registration failure and 3 an incoming message. Each
     * callback receives the PUSH_MESSAGE string.
     */
    public static void handlePush(Bundle bundle) {
        int type = bundle.getInt(PUSH_TYPE1);
        String message = bundle.getString(PUSH_MESSAGE);
        if (sPushListener == null) {
            Log.d(TAG, "has not setPushListener");
            return;
        }
        switch (type) {
            case PUSH.REGISTER_SUCCESS:
                sPushListener.onRegisterSuccess(message);
                break;
            case PUSH.REGISTER_FAIL:
                sPushListener.onRegisterFail(message);
                break;
            case PUSH.MESSAGE:
                sPushListener.onMessage(message);
                break;
        }
    }

    /**
     * Type 0, which a missing key also yields, goes to onGravity. Any other value, negative ones
     * included, is treated as gyroscope data.
     */
    public static void handleSensor(Bundle bundle) {
        int type = bundle.getInt(SENSOR_TYPE1);
        String message = bundle.getString(SENSOR_MESSAGE);
        if (sSensorListener == null) {
            Log.d(TAG, "has not setSensorListener");
            return;
        }
        if (type == 0) {
            sSensorListener.onGravity(message);
        } else {
            sSensorListener.onGyroscope(message);
        }
    }

    /**
     * Passes the "start_verification_result" string to the listener from
     * setStartVerificationListener, and skips without logging if none is set.
     */
    public static void handleStartVerification(Bundle bundle) {
        String result = bundle.getString("start_verification_result");
        if (startVerificationListener != null) {
            startVerificationListener.onStartVerificationResult(result);
        }
    }

    /**
     * Delivers the "subscription_list" string from code-16 messages to the listener set by
     * setSubscribeListener.
     */
    public static void handleSubscribeListener(Bundle bundle) {
        String subscriptionList = bundle.getString("subscription_list");
        if (subscribeListener == null) {
            Log.d(TAG, "subscribeListener is null");
            return;
        }
        subscribeListener.getSubscriptionList(subscriptionList);
    }

    /**
     * Passes the "realname_verification_info" string to the listener from
     * setVerificationInfoListener, and does nothing when none is set.
     */
    public static void handleVerificationInfo(Bundle bundle) {
        String info = bundle.getString("realname_verification_info");
        if (verificationInfoListener != null) {
            verificationInfoListener.onVerificationResult(info);
        }
    }

    // Invokes the named method on the implementation instance; returns "" if the SDK is not initialized or the call fails
    public static synchronized Object reflect(final String methodName,
                                              final Class[] parameterTypes,
                                              final Object ...args) {
        // Being static synchronized, concurrent forwarding calls run one at a time on JKSdk.class.
        // A long-running implementation method therefore blocks other callers until it returns.
        Log.d(TAG, "JKSdk--reflect--" + methodName);
        // Both checks return "" rather than null. Callers comparing with Boolean.TRUE then get
        // false, and the String getters get an empty string before init.
        if (sJKSdkImplClass == null) {
            Log.d(TAG, "JKSdk--reflect--" + methodName + " sJKSdkImplClass is null");
            return "";
        }
        if (sJKSdkImplObject == null) {
            Log.d(TAG, "JKSdk--reflect--" + methodName + " sJKSdkImplObject is null");
            return "";
        }
        // Stays "" if invoke throws, so a failed call looks the same to the caller as the
        // uninitialized case.
        Object result = "";
        try {
            result = ReflectUtil.invoke(sJKSdkImplClass,
                    sJKSdkImplObject,
                    methodName,
                    parameterTypes,
                    args);
        } catch (Exception e) {
            e.printStackTrace();
            // Logs the exception's cause next to the method name. If getCause is null, string
            // concatenation prints the word null.
            Log.i(TAG, methodName + " error : " + e.getCause());
        }
        return result;
    }

    /**
     * Repeat calls do nothing once both fields are set. A partial failure leaves the remaining
     * field null, and the next call retries only that part. It must run before any forwarding
     * method, since reflect does nothing while either field is null.
     */
    public static void init() {
        Log.d(TAG, "JKSdk--init");
        try {
            if (sJKSdkImplClass == null) {
                // The implementation is resolved by name at run time, so this class compiles
                // without it. If the class is absent, ClassNotFoundException is printed and both
                // fields stay null.
                sJKSdkImplClass = Class.forName("com.braletor.call.JKSdkCallImpl");
            }
            if (sJKSdkImplObject == null) {
                // Static factory call (null target) that receives mainHandle, the Handler whose
                // handleMessage routes result Messages to the listeners.
                sJKSdkImplObject = ReflectUtil.invoke(sJKSdkImplClass,
                        null,
                        "getInstance",
                        new Class[] {Handler.class},
                        new Object[] {mainHandle});
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLogFileEnable(boolean is_save, int save_days) {
        // The primitive class literals boolean.class and int.class describe the two arguments,
        // which are boxed into the Object varargs array.
        reflect("setLogFileEnable", new Class[] {boolean.class, int.class}, is_save, save_days);
    }

    /**
     * Returns true only when the implementation returns Boolean.TRUE. The "" fallback and any
     * non-Boolean result both yield false.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return Boolean.TRUE.equals(reflect("onActivityResult",
                new Class[] {Activity.class, int.class, int.class, Intent.class},
                activity, requestCode, resultCode, data));
    }

    /**
     * Each lifecycle forwarder passes the Activity and callback arguments unchanged to the
     * implementation method of the same name.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        reflect("onCreate", new Class[] {Activity.class, Bundle.class}, activity, savedInstanceState);
    }

    public static void onStart(Activity activity) {
        reflect("onStart", new Class[] {Activity.class}, activity);
    }

    public static void onResume(Activity activity) {
        reflect("onResume", new Class[] {Activity.class}, activity);
    }

    public static void onPause(Activity activity) {
        reflect("onPause", new Class[] {Activity.class}, activity);
    }

    public static void onStop(Activity activity) {
        reflect("onStop", new Class[] {Activity.class}, activity);
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        reflect("onSaveInstanceState", new Class[] {Activity.class, Bundle.class}, activity, outState);
    }

    public static void onDestroy(Activity activity) {
        reflect("onDestroy", new Class[] {Activity.class}, activity);
    }

    /**
     * Only the back key is forwarded, and it yields true only if the implementation returns
     * Boolean.TRUE. Any other key returns false without reaching the implementation.
     */
    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = Boolean.TRUE.equals(reflect("onKeyDown", new Class[] {Activity.class, int.class, KeyEvent.class}, activity, keyCode, event));
        }
        return result;
    }

    public static void onRestart(Activity activity) {
        reflect("onRestart", new Class[] {Activity.class}, activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        reflect("onNewIntent", new Class[] {Activity.class, Intent.class}, activity, intent);
    }

    /**
     * String[].class and int[].class name the array parameter types for the reflective call.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        reflect("onRequestPermissionsResult",
                new Class[] {Activity.class, int.class, String[].class, int[].class},
                activity, requestCode, permissions, grantResults);
    }

    /**
     * Passing null as parameterTypes with no args targets the implementation's no-parameter
     * method. Every other no-argument forwarder here uses the same pattern.
     */
    public static void setPermissionsManagement() {
        reflect("setPermissionsManagement", null);
    }

    public static void postErrorLog(String errorMsg) {
        reflect("postErrorLog", new Class[] {String.class}, errorMsg);
    }

    public static void postCrashLog(String crashMsg) {
        reflect("postCrashLog", new Class[] {String.class}, crashMsg);
    }

    /**
     * 设置广告监听
     */
    public static void setAdListener(final AdListener listener) {
        // Stores the listener first, then tells the implementation by a no-argument call. handleAd
        // reads the stored field for every ad result.
        sAdListener = listener;
        reflect("setAdListener", null);
    }

    /**
     * 设置广告配置响应监听
     */
    public static void setAdConfigLoadListener(final AdConfigLoadListener listener) {
        // Only stores the listener and does not notify the implementation. Config results reach it
        // through handleAdConfig.
        sAdConfigLoadListener = listener;
    }

    public static void setPushListener(final PushListener listener) {
        sPushListener = listener;
        reflect("setPushListener", null);
    }

    public static void setStartVerificationListener(final StartVerificationListener listener) {
        // Store-only setter, like the capture, cancel-account, verification-info and AB-test
        // setters. No call reaches the implementation.
        startVerificationListener = listener;
    }

    public static void setSubscribeListener(final SubscribeListener listener) {
        subscribeListener = listener;
        // Tells the implementation a subscribe listener is present. Results come back through
        // handleSubscribeListener.
        reflect("setSubscribeListener", null);
    }

    /**
     * The two overloads share one implementation name. The Class array is what tells them apart
     * when passed to ReflectUtil.invoke.
     */
    public static void setFloatViewLocation(int locationX, int locationY, int times) {
        reflect("setFloatViewLocation",
                new Class[] {int.class, int.class, int.class},
                locationX, locationY, times);
    }

    public static void setFloatViewLocation(int scene) {
        reflect("setFloatViewLocation", new Class[] {int.class},
                scene);
    }

    /**
     * Store-only setter. handleCaptureScreen invokes the action when a code-11 message arrives.
     */
    public static void setCaptureScreenAction(CaptureScreenAction imp) {
        captureScreenAction = imp;
    }

    /**
     * 设置玩家是否第一次登录游戏
     * @param listener
     */
    public static void setIsFirstRunListener(final IsFirstRunListener listener) {
        sIsFirstRunListener = listener;
        // Notifies the implementation after storing the listener. handleIsFirstRun delivers the
        // boolean from code-10 messages.
        reflect("setIsFirstRunListener", null);
    }

    public static void setCancelAcountListener(final CancelAcountListener listener) {
        cancelAcountListener = listener;
    }

    public static void setVerificationInfoListener(final VerificationInfoListener listener) {
        verificationInfoListener = listener;
    }

    public static void setAbTestInfoListener(final ABTestInfoListener listener) {
        abTestInfoListener = listener;
    }

    public static void setSensorListener(final SensorListener listener) {
        sSensorListener = listener;
        // The stored listener receives code-4 messages, split into gravity and gyroscope by
        // handleSensor.
        reflect("setSensorListener", null);
    }

    public static void setOverseasShareListener(final OverseasShareListener listener) {
        sOverseasShareListener = listener;
        reflect("setOverseasShareListener", null);
    }

    public static void setLoaderListener(final LoaderListener listener) {
        sLoaderListener = listener;
        reflect("setLoaderListener", null);
    }

    public static void setPayListener(final PayListener listener) {
        sPayListener = listener;
        reflect("setPayListener", null);
    }

    public static void setLoginListener(final LoginListener listener) {
        sLoginListener = listener;
        reflect("setLoginListener", null);
    }

    /**
     * The two overloads differ only in the optional String, and the parameter types array mirrors
     * that difference.
     */
    public static void initAd(Activity activity, String advertisingId) {
        reflect("initAd", new Class[] {Activity.class, String.class}, activity, advertisingId);
    }

    public static void initAd(Activity activity) {
        reflect("initAd", new Class[] {Activity.class}, activity);
    }

    /**
     * Returns true only for a Boolean.TRUE result, so it reports false before init or when the
     * call fails.
     */
    public static boolean isOpeningAd(String locationId) {
        return Boolean.TRUE.equals(reflect("isOpeningAd", new Class[] {String.class}, locationId));
    }

    public static void adCustomizeEvent(final int eventid) {
        reflect("adCustomizeEvent", new Class[] {int.class}, eventid);
    }

    public static void adCustomizeEvent(int eventid, String params){
        reflect("adCustomizeEvent", new Class[] {int.class, String.class}, eventid, params);
    }

    public static void fetchAd(final String locationId) {
        reflect("fetchAd", new Class[] {String.class}, locationId);
    }

    public static void showAd(final String locationId) {
        reflect("showAd", new Class[] {String.class}, locationId);
    }

    public static void closeAd(final String locationId) {
        reflect("closeAd", new Class[] {String.class}, locationId);
    }

    public static void recycleAd() {
        reflect("recycleAd", null);
    }

    /**
     * Deprecated no-argument form that forwards to the implementation's no-parameter fetchInterAd.
     */
    @Deprecated
    public static void fetchInterAd() {
        reflect("fetchInterAd", null);
    }

    public static void fetchInterAd(final String ad_type) {
        reflect("fetchInterAd", new Class[] {String.class}, ad_type);
    }

    /**
     * The two-String form adds a second String after the ad type and selects the implementation's
     * two-parameter fetchInterAd.
     */
    public static void fetchInterAd(final String ad_type, final String advertising_id) {
        reflect("fetchInterAd", new Class[] {String.class, String.class}, ad_type, advertising_id);
    }

    @Deprecated
    public static void showInterAd() {
        reflect("showInterAd", null);
    }

    public static void showInterAd(final String ad_type) {
        reflect("showInterAd", new Class[] {String.class}, ad_type);
    }

    @Deprecated
    public static void fetchBannerAd() {
        reflect("fetchBannerAd", null);
    }

    public static void fetchBannerAd(final String ad_type) {
        reflect("fetchBannerAd", new Class[] {String.class}, ad_type);
    }

    public static void fetchBannerAd(final String ad_type, final String advertising_id) {
        reflect("fetchBannerAd", new Class[] {String.class, String.class}, ad_type, advertising_id);
    }

    @Deprecated
    public static void isShowBannerAd(boolean isShow) {
        reflect("isShowBannerAd", new Class[] {boolean.class}, isShow);
    }

    /**
     * The boolean comes first, then the location String, matching the order of the types array.
     */
    public static void isShowBannerAd(boolean isShow, final String locationId) {
        reflect("isShowBannerAd", new Class[] {boolean.class, String.class}, isShow, locationId);
    }

    @Deprecated
    public static void showBannerAd(final Activity activity, int gravity) {
        reflect("showBannerAd", new Class[] {Activity.class, int.class}, activity, gravity);
    }

    /**
     * 展示banner广告
     * @param activity
     * @param gravity  广告显示的位置
     * @param ad_type  配置信息中的key值
     */
    public static void showBannerAd(final Activity activity, int gravity, final String ad_type) {
        reflect("showBannerAd", new Class[] {Activity.class, int.class, String.class}, activity, gravity, ad_type);
    }

    /**
     * 请使用{@link #showBannerAd(Activity, int, int, String)} 代替
     */
    @Deprecated
    public static void showBannerAd(final Activity activity, int align, int format) {
        reflect("showBannerAd", new Class[] {Activity.class, int.class, int.class}, activity, align, format);
    }

    /**
     * 展示Banner广告
     * @param activity
     * @param align
     * @param format
     * @param ad_type  配置信息中的key值
     */
    public static void showBannerAd(final Activity activity, int align, int format, final String ad_type) {
        reflect("showBannerAd", new Class[] {Activity.class, int.class, int.class, String.class}, activity, align, format, ad_type);
    }

    @Deprecated
    public static void fetchRewardAd() {
        reflect("fetchRewardAd", null);
    }

    /**
     * Reward-ad fetch and show follow the same overload pattern as the interstitial and banner
     * methods: an optional ad type and an optional second String.
     */
    public static void fetchRewardAd(final String ad_type) {
        reflect("fetchRewardAd", new Class[] {String.class}, ad_type);
    }

    public static void fetchRewardAd(final String ad_type, final String advertising_id) {
        reflect("fetchRewardAd", new Class[] {String.class, String.class}, ad_type, advertising_id);
    }

    @Deprecated
    public static void showRewardAd() {
        reflect("showRewardAd", null);
    }

    public static void showRewardAd(final String ad_type) {
        reflect("showRewardAd", new Class[] {String.class}, ad_type);
    }

    public static void initPush() {
        reflect("initPush", null);
    }

    /**
     * Five arguments forwarded in order: int, String, int, String, String.
     */
    public static void initPay(int version, String key, int orientation, String title, String akey) {
        reflect("initPay", new Class[] {int.class, String.class, int.class, String.class, String.class}, version, key, orientation, title, akey);
    }

    /**
     * Thirteen values forwarded in declared order. The types array lists them in the same order,
     * with int for amount, serverId, roleLevel, vip and payScale.
     */
    public static void launchPay(String uid, String channelOrderNo, String goodsName, int amount, String gameOrderNo,
                                 int serverId, String serverName, String roleId, String roleName, int roleLevel,
                                 int vip, int payScale, String extensionInfo) {
        reflect("launchPay",
                new Class[] {String.class, String.class, String.class, int.class, String.class, int.class, String.class, String.class, String.class, int.class, int.class, int.class, String.class},
                uid, channelOrderNo, goodsName, amount, gameOrderNo, serverId, serverName, roleId, roleName, roleLevel, vip, payScale, extensionInfo);

    }

    /**
     * Same as the 13-argument form plus a trailing extra String, which selects the
     * implementation's 14-parameter launchPay.
     */
    public static void launchPay(String uid, String channelOrderNo, String goodsName, int amount, String gameOrderNo,
                                 int serverId, String serverName, String roleId, String roleName, int roleLevel,
                                 int vip, int payScale, String extensionInfo, String extra) {
        reflect("launchPay",
                new Class[] {String.class, String.class, String.class, int.class, String.class, int.class, String.class, String.class, String.class, int.class, int.class, int.class, String.class, String.class},
                uid, channelOrderNo, goodsName, amount, gameOrderNo, serverId, serverName, roleId, roleName, roleLevel, vip, payScale, extensionInfo, extra);

    }

    /**
     * Same parameter shape as the 14-argument launchPay, but forwarded to a differently named
     * implementation method, with the last String being the notify URL parameter.
     */
    public static void launchPurchaseWithNotifyUrl(String uid, String channelOrderNo, String goodsName, int amount, String gameOrderNo,
                                 int serverId, String serverName, String roleId, String roleName, int roleLevel,
                                 int vip, int payScale, String extensionInfo, String amazonNotifyUrl) {
        reflect("launchPurchaseWithNotifyUrl",
                new Class[] {String.class, String.class, String.class, int.class, String.class, int.class, String.class, String.class, String.class, int.class, int.class, int.class, String.class, String.class},
                uid, channelOrderNo, goodsName, amount, gameOrderNo, serverId, serverName, roleId, roleName, roleLevel, vip, payScale, extensionInfo, amazonNotifyUrl);

    }

    /**
     * Same shape as the 13-argument launchPay, forwarded to the implementation's toPay.
     */
    public static void toPay(String uid, String channelOrderNo, String goodsName, int amount, String gameOrderNo,
                                 int serverId, String serverName, String roleId, String roleName, int roleLevel,
                                 int vip, int payScale, String extensionInfo) {
        reflect("toPay",
                new Class[] {String.class, String.class, String.class, int.class, String.class, int.class, String.class, String.class, String.class, int.class, int.class, int.class, String.class},
                uid, channelOrderNo, goodsName, amount, gameOrderNo, serverId, serverName, roleId, roleName, roleLevel, vip, payScale, extensionInfo);

    }

    /**
     * handleSensor delivers code-4 messages to sSensorListener. This call does not set that
     * listener; setSensorListener does.
     */
    public static void startGravitySensor() {
        reflect("startGravitySensor", null);
    }

    public static void startGyroscopeSensor() {
        reflect("startGyroscopeSensor", null);
    }

    /**
     * Twelve settings forwarded in declared order: int, boolean, int, int, three booleans, int,
     * three booleans, int.
     */
    public static void startLocation(int locationWay,
                                     boolean needIP,
                                     int type, int interval,
                                     boolean isAddress,
                                     boolean isFloor,
                                     boolean isBuilding,
                                     int requestType, boolean isFirst,
                                     boolean isGetLastpsp, boolean copy, int netTimeOut) {
        reflect("startLocation", new Class[] {int.class, boolean.class, int.class, int.class, boolean.class,
                        boolean.class, boolean.class, int.class, boolean.class, boolean.class, boolean.class, int.class},
                locationWay, needIP, type, interval, isAddress, isFloor, isBuilding, requestType, isFirst, isGetLastpsp, copy, netTimeOut);
    }

    public static void stopLocation() {
        reflect("stopLocation", null);
    }

    /**
     * Forwards the URL and an int orientation value unchanged.
     */
    public static void goToWeb(String url, int screenOrientation) {
        reflect("goToWeb", new Class[] {String.class, int.class}, url, screenOrientation);
    }

    public static void showPrivacyAgreement(String url) {
        reflect("showPrivacyAgreement", new Class[] {String.class}, url);
    }

    /**
     * The map listener is registered only here, before the implementation's initMap is invoked.
     * handleMap reads it for code-5 messages.
     */
    public static void initMap(final MapEventListener listener) {
        sMapEventListener = listener;
        reflect("initMap", null);
    }

    public static void initAliyunParameter(String accessKeyId, String accessKeySecret, String endPint) {
        reflect("initAliyunParameter", new Class[] {String.class, String.class, String.class}, accessKeyId, accessKeySecret, endPint);
    }

    public static void sendAliyun(String localPath, String bucketName, String folder, String fileName, String sdkVersionName) {
        reflect("sendAliyun", new Class[] {String.class, String.class, String.class, String.class, String.class}, localPath, bucketName, folder, fileName, sdkVersionName);
    }

    public static void oppoLeisure() {
        reflect("oppoLeisure", null);
    }

    /**
     * duration is a long, so the types array uses long.class rather than int.class.
     */
    public static void startVibrate(long duration) {
        reflect("startVibrate", new Class[] {long.class}, duration);
    }

    public static void gotoMarket() {
        reflect("gotoMarket", null);
    }

    /**
     * Two overloads of the same implementation name, told apart by one or two String parameters.
     */
    public static void facebookShare(String content, String quote) {
        reflect("facebookShare", new Class[] {String.class, String.class}, content, quote);
    }

    public static void facebookShare(String content) {
        reflect("facebookShare", new Class[] {String.class}, content);
    }

    public static void googleShare(String mimeType, String subject, String text) {
        reflect("googleShare", new Class[] {String.class, String.class, String.class}, mimeType, subject, text);
    }

    public static void twitterShare(String mimeType, String subject, String text) {
        reflect("twitterShare", new Class[] {String.class, String.class, String.class}, mimeType, subject, text);
    }

    /**
     * stepStart and stepEnd share an int, String, int shape and differ only in the invoked name.
     */
    public static void stepStart(int stepCode, String loginId, int result) {
        reflect("stepStart", new Class[] {int.class, String.class, int.class}, stepCode, loginId, result);
    }

    public static void stepEnd(int stepCode, String loginId, int result) {
        reflect("stepEnd", new Class[] {int.class, String.class, int.class}, stepCode, loginId, result);
    }

    /**
     * taskStart and taskFinish share a five-parameter shape. taskProcessing adds totalSize and
     * nowSize between loginIdType and bus.
     */
    public static void taskStart(int code, String loginId, int loginIdType, int bus, int result) {
        reflect("taskStart", new Class[] {int.class, String.class, int.class, int.class, int.class}, code, loginId, loginIdType, bus, result);
    }

    public static void taskProcessing(int code, String loginId, int loginIdType, int totalSize, int nowSize, int bus) {
        reflect("taskProcessing", new Class[] {int.class, String.class, int.class, int.class, int.class, int.class}, code, loginId, loginIdType, totalSize, nowSize, bus);
    }

    public static void taskFinish(int code, String loginId, int loginIdType, int bus, int result) {
        reflect("taskFinish", new Class[] {int.class, String.class, int.class, int.class, int.class}, code, loginId, loginIdType, bus, result);
    }

    public static void customizeEvent(final int eventId) {
        reflect("customizeEvent", new Class[] {int.class}, eventId);
    }

    /**
     * The second overload adds a params String after the event id and selects the implementation's
     * two-parameter customizeEvent.
     */
    public static void customizeEvent(int eventid, String params){
        reflect("customizeEvent", new Class[] {int.class, String.class}, eventid, params);
    }

    public static void appflyerCustomEvent(String eventName, String eventValue) {
        reflect("appflyerCustomEvent", new Class[] {String.class, String.class}, eventName, eventValue);
    }

    public static void firebaseAnalyticsCustomEvent(String eventName, String eventValue) {
        reflect("firebaseAnalyticsCustomEvent", new Class[] {String.class, String.class}, eventName, eventValue);
    }

    public static void facebookCustomEvent(String eventName, String eventValue) {
        reflect("facebookCustomEvent", new Class[] {String.class, String.class}, eventName, eventValue);
    }

    /**
     * roleLogin and roleRegister take the same twelve values in the same order and differ only in
     * the implementation method invoked.
     */
    public static void roleLogin(int op1, String op2, String op3, int op4, int op5, int op6, int op7,
                                 int op8, int op9, int op10, String op11, int op12) {
        reflect("roleLogin",
                new Class[] {int.class, String.class, String.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, String.class, int.class},
                op1, op2, op3, op4, op5, op6, op7, op8, op9, op10, op11, op12);
    }

    public static void roleRegister(int op1, String op2, String op3, int op4, int op5, int op6, int op7,
                                    int op8, int op9, int op10, String op11, int op12) {
        reflect("roleRegister",
                new Class[] {int.class, String.class, String.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, String.class, int.class},
                op1, op2, op3, op4, op5, op6, op7, op8, op9, op10, op11, op12);
    }

    /**
     * paySuccess, payCancel, payRequest and payFail share one eleven-parameter signature, and only
     * the invoked name differs.
     */
    public static void paySuccess(int op1, String op2, int op3, int op4, int op5, String op6, int op7, String op8, String op9, String op10, int op11) {
        reflect("paySuccess",
                new Class[] {int.class, String.class, int.class, int.class, int.class, String.class, int.class, String.class, String.class, String.class, int.class},
                op1, op2, op3, op4, op5, op6, op7, op8, op9, op10, op11);
    }

    public static void payCancel(int op1, String op2, int op3, int op4, int op5, String op6, int op7, String op8, String op9, String op10, int op11) {
        reflect("payCancel",
                new Class[] {int.class, String.class, int.class, int.class, int.class, String.class, int.class, String.class, String.class, String.class, int.class},
                op1, op2, op3, op4, op5, op6, op7, op8, op9, op10, op11);
    }

    public static void payRequest(int op1, String op2, int op3, int op4, int op5, String op6, int op7, String op8, String op9, String op10, int op11) {
        reflect("payRequest",
                new Class[] {int.class, String.class, int.class, int.class, int.class, String.class, int.class, String.class, String.class, String.class, int.class},
                op1, op2, op3, op4, op5, op6, op7, op8, op9, op10, op11);
    }

    public static void payFail(int op1, String op2, int op3, int op4, int op5, String op6, int op7, String op8, String op9, String op10, int op11) {
        reflect("payFail",
                new Class[] {int.class, String.class, int.class, int.class, int.class, String.class, int.class, String.class, String.class, String.class, int.class},
                op1, op2, op3, op4, op5, op6, op7, op8, op9, op10, op11);
    }

    /**
     * Thirteen int and String values forwarded in the order given, matching the types array
     * position by position.
     */
    public static void alterCurrency(int i1, String s1, String s2, int i2, String s3, int i3, int i4, int i5, int i6, int i7, String s4, int i8, String s5) {
        reflect("alterCurrency",
                new Class[] {int.class, String.class, String.class, int.class, String.class, int.class, int.class, int.class, int.class, int.class, String.class, int.class, String.class},
                i1, s1, s2, i2, s3, i3, i4, i5, i6, i7, s4, i8, s5);
    }

    /**
     * Sends a screenshot path to the implementation. handleCaptureScreen carries a path in the
     * other direction, from a code-11 message to the capture action.
     */
    public static void getCaptureScreenCompleted(String screenpath) {
        reflect("getCaptureScreenCompleted", new Class[] {String.class}, screenpath);
    }

    /**
     * 获取游戏好友，openid
     * @param listener
     */
    public static void getFriendList(final IGameFriendsListener listener) {
        // Stores the listener before the request, so handleGameFriends can deliver code-7 results.
        // A later call replaces the previous listener.
        sIGameFriendsListener = listener;
        reflect("getFriendList", null);
    }

    public static String getPhoneMessages() {
        // Returns "" before init or when the call fails. The cast assumes the implementation
        // returns a String.
        return (String) reflect("getPhoneMessages", null);
    }

    public static String getPhoneNotchInfo() {
        return (String) reflect("getPhoneNotchInfo", null);
    }

    public static void operateFinal(int operateType, String content) {
        reflect("operateFinal", new Class[] {int.class, String.class}, operateType, content);
    }

    /**
     * 进行实名验证信息查询
     */
    public static void getVerificationInfo() {
        // Sends the request only. Delivery of code-13 results depends on
        // setVerificationInfoListener, which this method does not call.
        reflect("getVerificationInfo", null);
    }

    /**
     * 开始实名验证
     */
    public static void startVerifyActivity() {
        // Code-14 results reach the listener from setStartVerificationListener through
        // handleStartVerification. This method does not register one.
        reflect("startVerifyActivity", null);
    }

    /**
     * 是否已经完成实名验证
     */
    public static boolean isShowIDCardView() {
        // Returns true only when the implementation returns Boolean.TRUE, and false before init.
        return Boolean.TRUE.equals(reflect("isShowIDCardView", null));
    }

    /**
     * 实名验证成功后，调用该接口展示验证信息
     */
    public static void showIDCardView() {
        reflect("showIDCardView", null);
    }

    /**
     * 实名验证成功后，调用该接口勾选注销账号数据
     */
    public static void cancelAccountData() {
        reflect("cancelAccountData", null);
    }

    public static void getABTestVersion() {
        // Returns nothing itself. handleABTest delivers code-15 messages to abTestInfoListener,
        // which is set separately.
        reflect("getABTestVersion", null);
    }

    public static String getConfigKeys() {
        // Like getPhoneMessages, yields "" before init or when the call fails.
        return (String) reflect("getConfigKeys", null);
    }

    public static void logout() {
        // handleLogout reports code-2 results through the login listener's onLogout, not through a
        // listener set here.
        reflect("logout", null);
    }

    public static void showLogin(final Activity activity) {
        reflect("showLogin", new Class[] {Activity.class}, activity);
    }

    public static void showTipView() {
        reflect("showTipView", null);
    }

    /**
     * The public name differs from the invoked one: this forwards to the implementation's
     * addEvent, with long.class for the time span, begin time and server id.
     */
    public static void o7AddEvent(String eventType, String eventName, String isSuccess, String errMsg,
                                  long mTimeSpan, long mBeginTime, String userId, long serverId, String eventData, boolean isSync) {
        reflect("addEvent",
                new Class[] {String.class, String.class, String.class, String.class,
                        long.class, long.class, String.class, long.class, String.class, boolean.class},
                eventType, eventName, isSuccess, errMsg, mTimeSpan, mBeginTime, userId, serverId, eventData, isSync);

    }

    /**
     * 用户完成了某个关卡的新手引导
     * @param levelId 唯一Id
     */
    public static void logCompletedTutorialEvent (String levelId, boolean isComplete) {
        reflect("logCompletedTutorialEvent", new Class[] {String.class, boolean.class}, levelId, isComplete);
    }

    /**
     * 记录个创建群组
     * @param groupId
     * @param groupName
     * @param type
     * @param content
     */
    public static void logCreateGroupEvent (String groupId, String groupName, String type, String content) {
        reflect("logCreateGroupEvent", new Class[] {String.class, String.class, String.class, String.class}, groupId, groupName, type, content);
    }

    public static void logJoinGroupEvent (String groupId, String groupName, String type) {
        // Forwards three Strings in order, matching logCreateGroupEvent minus its content
        // argument.
        reflect("logJoinGroupEvent", new Class[] {String.class, String.class, String.class}, groupId, groupName, type);
    }

    public static void logAchievedLevelEvent(String levelId) {
        reflect("logAchievedLevelEvent", new Class[] {String.class}, levelId);
    }

    /**
     * price is the only double, so double.class keeps the types array in step with the six
     * arguments.
     */
    public static void logPurchasedEvent (String currencyId, int quantity, String currencyName, String remark, String signData, double price) {
        reflect("logPurchasedEvent", new Class[] {String.class, int.class, String.class, String.class, String.class, double.class},
                currencyId, quantity, currencyName, remark, signData, price);
    }

}
