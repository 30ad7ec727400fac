/*
 * Starts the app through AppHarness without starting a server, then checks the title screen by
 * sampling pixels of the posted frame, by taps, keys and raw touch events, and by the game's
 * static state. start(null) gives the title with its login button and age badge, while
 * start("20001") gives the menu title with its cursor bar. Each test starts the app itself.
 */
package xc.yi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DeviceInfo;
import unnamed.Game;
import unnamed.GameView;
import unnamed.TextInputField;
import unnamed.TitleScreen;
import unnamed.UiComponent;

/** The title screen, its forms, touches, the exit dialog, the native input screen and the scene stack. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-port-xxhdpi", shadows = FrameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleScreenTest {
    final AppHarness app = new AppHarness(false);

    /**
     * Each colour channel must lie within 15 of the expected one, so 0xc0392b accepts red from
     * 0xb1 to 0xcf; alpha is not compared.
     */
    static boolean near(int pixel, int rgb) {
        return Math.abs(Color.red(pixel) - Color.red(rgb)) < 16 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 16;
    }

    String topForm() {
        UiComponent top = Game.ui.getTopLevel();
        return top == null ? null : top.tag;
    }

    @Test
    public void channelModePaintsTitleLoginButtonNoticeAndBadge() {
        app.start(null);
        assertTrue(XiyouActivity.isUnionIdValid());
        assertFalse("a current release is not a legacy device", DeviceInfo.isLegacy());
        int width = GameView.width;
        int height = GameView.height;
        // The login button is sampled at mid-width, 4 px below four fifths of the height; a height
        // of 1600 gives y 1284.
        assertTrue(near(app.frame().getPixel(width / 2, height * 4 / 5 + 4), 0xc0392b));
        assertTrue(near(app.frame().getPixel(37, 42), 0x3ca046));
        assertTrue(near(app.frame().getPixel(width / 2, height / 3), 0x7082a2));
        int notice = 0;
        // The notice is sampled in a column 3 px right of centre, from 300 to 40 px above the
        // bottom. More than 20 black or blue rows there count as drawn lines.
        for (int y = height - 300; y < height - 40; y++) {
            if (near(app.frame().getPixel(width / 2 + 3, y), Color.BLACK) || near(app.frame().getPixel(width / 2 + 3, y), Color.BLUE)) {
                notice++;
            }
        }
        assertTrue("notice lines drawn", notice > 20);
    }

    @Test
    public void menuModeShowsTheCursorBarAndOpensLoginAndPasswordForms() {
        app.start("20001");
        // 20 px in from the right edge lies in the cursor bar. y 69 is on the login row and y 159
        // on the row that opens changepwd, and each row needs one tap to select it and a second to
        // open it.
        int barX = GameView.width - 20;
        assertTrue(near(app.frame().getPixel(barX, 59 + 10), 0x2f5fa8));
        app.tap(barX, 59 + 100);
        assertNull("a tap on another row only selects it", topForm());
        assertTrue(near(app.frame().getPixel(barX, 59 + 100), 0x3a7d44));
        app.tap(barX, 59 + 100);
        assertEquals("changepwd", topForm());
        Game.ui.closeCurrent();
        app.tap(barX, 59 + 10);
        assertNull(topForm());
        app.tap(barX, 59 + 10);
        assertEquals("login", topForm());
    }

    @Test
    public void ageBadgeOpensTheAge12FormAndAnyTapClosesIt() {
        app.start(null);
        // (30, 40) falls on the age badge, near the (37, 42) pixel whose colour the channel test
        // samples.
        app.tap(30, 40);
        assertEquals("age12", topForm());
        app.tap(GameView.width / 2, GameView.height / 2);
        assertNull(topForm());
        assertNotNull(Game.title);
    }

    @Test
    public void touchesReachTheGameWhereTheyWere() {
        app.start(null);
        long now = SystemClock.uptimeMillis();
        // These go straight to the activity's onTouchEvent, with up stamped at the same time as
        // down, so the release follows the press with no gap.
        app.activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 33, 47, 0));
        app.activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 33, 47, 0));
        assertEquals("a quick release is seen", 47, GameView.upY);
        app.touch(MotionEvent.ACTION_DOWN, 100, 700);
        app.touch(MotionEvent.ACTION_MOVE, 300, 700);
        app.touch(MotionEvent.ACTION_UP, 300, 700);
        app.touch(MotionEvent.ACTION_DOWN, 700, 900);
        app.touch(MotionEvent.ACTION_MOVE, 704, 900);
        assertEquals("a few pixels from a new press are no move", 700, GameView.pointX);
        app.touch(MotionEvent.ACTION_UP, 704, 900);
        // Resizing the surface to 480 x 800 and then touching the view itself checks that touch
        // points map one to one onto surface pixels.
        XiyouActivity.gameView.surfaceChanged(FrameSurface.HOLDER, 0, 480, 800);
        XiyouActivity.gameView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertEquals("a smaller surface keeps its pixels", 480, GameView.width);
        assertEquals(100, GameView.pointX);
        assertEquals(200, GameView.pointY);
    }

    @Test
    public void backOpensTheExitDialogWhere返回StaysAnd确定Exits() {
        app.start(null);
        app.key(KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Typing 返回 picks that answer: the dialog closes and the title stays.
        app.type("返回");
        assertFalse(dialog.isShowing());
        assertNotNull(Game.title);
        app.key(KeyEvent.KEYCODE_BACK);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AlertDialog exitDialog = dialog;
        // The lambda captures exitDialog, an effectively final copy, because dialog is assigned
        // twice and Java lets a lambda capture only effectively final locals.
        assertEquals("确定 exits", 0, app.exitStatus(() -> {
            exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            app.run(100);
        }));
    }

    @Test
    public void anInputFieldOpensTheNativeInputScreenAndTheTextComesBack() {
        app.start("20001");
        int barX = GameView.width - 20;
        app.tap(barX, 69);
        app.tap(barX, 69);
        UiComponent form = Game.ui.getTopLevel();
        TextInputField user = (TextInputField) form.findById("user");
        // sendMessage with 1 and a field shows the native input screen for it, as inputShown then
        // reads; the 200 ms run lets the message be handled.
        XiyouActivity.getInstance().sendMessage(1, user);
        app.run(200);
        assertTrue(XiyouActivity.inputShown);
        app.type("hero01");
        assertSame(XiyouActivity.gameView, ((android.view.ViewGroup) app.activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("hero01", user.value);
        XiyouActivity.getInstance().sendMessage(1, user);
        app.run(200);
        app.type("");
        assertEquals("hero01", user.value);
        TextInputField pwd = (TextInputField) form.findById("pwd");
        XiyouActivity.getInstance().sendMessage(1, pwd);
        app.run(200);
        assertEquals("the password is masked", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                pwd.inputEditText.getInputType());
        app.type("");
    }

    @Test
    public void sceneStackRunsEnterOnceMovesRepushedTypesAndLeavesOnPop() {
        app.start(null);
        TitleScreen title = Game.title;
        // The title is already scene 0 on the stack. Traced with the asserted values: 9 goes on
        // top with 0x40, 3 goes under it, and the re-pushed 0 moves up under 9. The pops then give
        // 9 and 0, the pop of 0 runs the title's leave handler, and the 3 is the one entry left.
        GameView.pushKey((byte) 9, 0x40);
        GameView.pushKey((byte) 3, 0);
        assertEquals(9, GameView.peekKeyType());
        GameView.pushKey((byte) 0, 0);
        assertEquals("0x40 keeps the top", 9, GameView.peekKeyType());
        assertSame("a re-push runs no enter handler", title, Game.title);
        assertEquals(9, GameView.popKey());
        assertEquals(0, GameView.popKey());
        assertNull("pop runs the leave handler", Game.title);
        assertEquals(1, GameView.keyCount);
    }
}
