/*
 * Drives the SDK bridge through a real XiyouActivity under Robolectric. It checks boot (union id
 * and notch log), the order of lifecycle forwarding, defaults for queries that get no answer, the
 * named ExitGame and SwitchAccount commands, the real-name web screen, and logout. Boot state is
 * held in statics such as XiyouActivity.initialized, the sdk.platform_id property and
 * JKSdk.sJKSdkImplObject. Tests that change them put them back so that later tests still boot
 * normally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.bradedex.track.JKSdk;
import com.ixtenix.talkingfriends.bradedex.R;
import com.ixtenix.talkingfriends.bradedex.real.RealNameWebView;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import xc.yi.AppHarness;
import xc.yi.XiyouActivity;

/** The SDK side of the app on the stand-in SDK host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-port-xxhdpi")
public class SdkTest {
    XiyouActivity activity;

    void start() {
        // setup() runs create, start and resume. idle then runs main-looper work posted within the
        // next 100 ms, which the SDK's delayed steps need before the checks.
        activity = Robolectric.buildActivity(XiyouActivity.class).setup().get();
        idle(100);
    }

    static void idle(long ms) {
        // Advances Robolectric's paused main-looper clock and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void sdkBootSetsTheUnionIdFromThePlatformIdThenReadsTheNotch() {
        // Clears the flag so this activity goes through SDK boot again. With platform id 50 the
        // expected union id is "90001".
        XiyouActivity.initialized = false;
        System.setProperty("sdk.platform_id", "50");
        try {
            start();
        } finally {
            // Cleared in finally so the property cannot leak into other tests.
            System.clearProperty("sdk.platform_id");
        }
        assertEquals("90001", XiyouActivity.unionId);
        assertTrue(AppHarness.logged("jksdk load success"));
        assertTrue(AppHarness.logged("notch:"));
    }

    @Test
    public void theSdkFollowsTheActivitysLifecycle() {
        // Clears the log so that only this controller's lifecycle calls are counted.
        ShadowLog.clear();
        ActivityController<XiyouActivity> controller = Robolectric.buildActivity(XiyouActivity.class).setup();
        // The restart path must forward onRestart between onStop and onStart, and then onStart and
        // onResume again.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        List<String> calls = ShadowLog.getLogs().stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("JKSdkCallImpl--on")).collect(Collectors.toList());
        assertEquals(List.of("JKSdkCallImpl--onCreate", "JKSdkCallImpl--onStart", "JKSdkCallImpl--onResume",
                "JKSdkCallImpl--onPause", "JKSdkCallImpl--onStop", "JKSdkCallImpl--onRestart", "JKSdkCallImpl--onStart",
                "JKSdkCallImpl--onResume", "JKSdkCallImpl--onPause", "JKSdkCallImpl--onStop", "JKSdkCallImpl--onDestroy"), calls);
    }

    @Test
    public void aQuestionTheSdkCannotAnswerIsNo() {
        start();
        // Each of these queries yields false when there is no answer.
        assertFalse("the stand-in has none of these", JKSdk.onActivityResult(activity, 1, 0, null));
        assertFalse(JKSdk.isOpeningAd("splash"));
        assertFalse(JKSdk.isShowIDCardView());
        Object implementation = JKSdk.sJKSdkImplObject;
        // With no implementation object, onKeyDown must return false rather than handle the back
        // key. The object is restored in finally.
        JKSdk.sJKSdkImplObject = null;
        try {
            assertFalse("before init", JKSdk.onKeyDown(activity, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        } finally {
            JKSdk.sJKSdkImplObject = implementation;
        }
    }

    @Test
    public void sdkCommandsLogExitAndSwitch() {
        start();
        // Commands are chosen by name, and each one logs its own line, which the checks below look
        // for.
        CallbackHolder.getInstance().runCommand("ExitGame", activity);
        CallbackHolder.getInstance().runCommand("SwitchAccount", activity);
        assertTrue(AppHarness.logged("JAVA退出回调"));
        assertTrue(AppHarness.logged("JAVA切换账号"));
    }

    @Test
    public void theWebScreenShowsItsUrlAndItsCloseButtonFinishesIt() {
        // The page address reaches the screen through the WebViewUrl extra.
        Intent intent = new Intent().putExtra("WebViewUrl", "https://example.com/real");
        ActivityController<RealNameWebView> controller = Robolectric.buildActivity(RealNameWebView.class, intent).setup();
        RealNameWebView web = controller.get();
        assertEquals("https://example.com/real", shadowOf(web.webView).getLastLoadedUrl());
        View close = web.findViewById(R.id.WebViewClose);
        assertNotNull(close);
        close.performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void logoutReturnsToTheTitle() {
        start();
        // Both flags are reset first so the asserts prove that onLogout set them.
        LoginManager.loggedOut = false;
        GameView.pendingRestart = false;
        com.bradedex.track.JKSdk.sLoginListener.onLogout(0, "bye");
        assertTrue(LoginManager.loggedOut);
        assertTrue("the game loop goes back to the title", GameView.pendingRestart);
    }
}
