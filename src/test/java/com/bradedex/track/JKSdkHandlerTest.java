/*
 * Checks that a message posted to JKSdk.mainHandle ends up as the listener call for its type. post
 * wraps a Bundle in a Message and then idles the Robolectric main looper, so the handler has run
 * before the next post. Recorder implements both listener interfaces and logs each callback as
 * text in calls, so one final assertion checks the order of the calls and their arguments.
 */
package com.bradedex.track;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Message;

import com.bradedex.track.Listener.LoginListener;
import com.bradedex.track.Listener.PayListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The SDK result path of sign-in and pay: JKSdk's handler calls the matching listener. */
@RunWith(RobolectricTestRunner.class)
public class JKSdkHandlerTest {
    final List<String> calls = new ArrayList<>();

    class Recorder implements LoginListener, PayListener {
        public void onSuccess(int code, String message) { calls.add("success " + code + " " + message); }
        public void onFail(int code, String message) { calls.add("fail " + code + " " + message); }
        public void onLogout(int code, String message) { calls.add("logout " + code + " " + message); }
        /**
         * onProcessing and onCancel log only the code, which is why the expected pay entry carries
         * no message.
         */
        public void onProcessing(int code, String message) { calls.add("processing " + code); }
        public void onCancel(int code, String message) { calls.add("cancel " + code); }
    }

    void post(int what, Bundle bundle) {
        Message message = Message.obtain(JKSdk.mainHandle, what, bundle);
        JKSdk.mainHandle.sendMessage(message);
        // Running the main looper here delivers each message in the order posted; the expected
        // list relies on that order.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginLogoutAndPayMessagesReachTheirListeners() {
        Recorder recorder = new Recorder();
        JKSdk.sLoginListener = recorder;
        JKSdk.sPayListener = recorder;
        Bundle login = new Bundle();
        login.putInt(JKSdk.LOGIN_CODE, 0);
        login.putString(JKSdk.LOGIN_MESSAGE, "{\"open_id\":\"u1\"}");
        post(JKSdk.LOGIN_TYPE, login);
        Bundle refused = new Bundle();
        refused.putInt(JKSdk.LOGIN_CODE, 7);
        refused.putString(JKSdk.LOGIN_MESSAGE, "no");
        post(JKSdk.LOGIN_TYPE, refused);
        Bundle logout = new Bundle();
        logout.putInt(JKSdk.LOGOUT_CODE, 1001);
        post(JKSdk.LOGOUT_TYPE, logout);
        Bundle cancel = new Bundle();
        cancel.putInt(JKSdk.PAY_TYPE1, JKSdk.PAY.CANCEL);
        post(JKSdk.PAY_TYPE, cancel);
        // The logout bundle sets no message, and its expected entry shows that gap reaching
        // onLogout as null.
        assertEquals(List.of("success 0 {\"open_id\":\"u1\"}", "fail 7 no", "logout 1001 null",
                "cancel 0"), calls);
    }
}
