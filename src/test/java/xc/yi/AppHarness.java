package xc.yi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;
import unnamed.CommandReader;
import unnamed.ContainerElement;
import unnamed.Game;
import unnamed.GameView;
import unnamed.LoginManager;
import unnamed.MapNodeRegistry;
import unnamed.MenuCell;
import unnamed.MessageOverlay;
import unnamed.ObjectVector;
import unnamed.TextInputField;
import unnamed.UiComponent;
import unnamed.Widget;

/**
 * Starts XiyouActivity as a phone would and fires the surface callbacks. With a game thread (the
 * start) time passes for real; without one (the tests) each 100 ms is one frame of GameView's
 * loop, run on the test's thread. The tests' shared steps (the stand-in server, signing in to the
 * world, tapping a form's link) are here too.
 */
public class AppHarness {
    public XiyouActivity activity;
    public final boolean threaded;

    public AppHarness(boolean threaded) {
        this.threaded = threaded;
    }

    /** unionId null keeps the build's value (channel mode); a value below 90000 is menu mode. */
    public AppHarness start(String unionId) {
        XiyouActivity.initialized = false;
        XiyouActivity.inputShown = false;
        XiyouActivity.exitDialogShown = false;
        GameView.surfaceReady = false;
        GameView.keyCount = 0;
        GameView.pendingRestart = false;
        GameView.running = false;
        activity = Robolectric.buildActivity(XiyouActivity.class).setup().get();
        Game.connection = null;
        Game.player = null;
        GameView.resetKeys();
        GameView.resetPoint();
        if (unionId != null) {
            XiyouActivity.unionId = unionId;
        }
        int width = GameView.getScreenSize(activity)[0];
        int height = GameView.getScreenSize(activity)[1];
        FrameSurface.HOLDER.size(width, height);
        for (SurfaceHolder.Callback callback : new ArrayList<>(FrameSurface.HOLDER.getCallbacks())) {
            callback.surfaceCreated(FrameSurface.HOLDER);
            callback.surfaceChanged(FrameSurface.HOLDER, 0, width, height);
        }
        // The game thread starts once the surface has its size: surfaceChanged swaps the bitmap of
        // the canvas the thread draws on, which fails a frame drawn at the same time.
        if (threaded) {
            GameView.running = true;
            XiyouActivity.gameView.startThread();
        }
        run(300);
        return this;
    }

    /**
     * Closes the app as a phone does, its game loop and its link to the server ending with it, and
     * opens it again; its files stay.
     */
    public void restart(String unionId) {
        GameView.running = false;
        run(300);
        LoginManager.close();
        activity.finish();
        for (SurfaceHolder.Callback callback : new ArrayList<>(FrameSurface.HOLDER.getCallbacks())) {
            FrameSurface.HOLDER.removeCallback(callback);
        }
        start(unionId);
    }

    /** Lets ms of game time pass while the main looper handles what the game posts. */
    public void run(long ms) {
        for (long t = 0; t < ms; t += threaded ? 10 : 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (threaded) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                Game.screen.update();
                GameView.update();
                Game.afterFrame();
                XiyouActivity.gameView.renderFrame();
                GameView.frameCount++;
            }
        }
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        activity.lastTouchTime = 0;
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        run(200);
        touch(MotionEvent.ACTION_UP, x, y);
        run(300);
    }

    public void drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        run(200);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        run(200);
        touch(MotionEvent.ACTION_UP, x2, y2);
        run(300);
    }

    public void key(int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        run(200);
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        run(300);
    }

    /**
     * Presses the showing dialog's button of that label; else types text into the native input
     * screen and confirms it (an empty text presses 返回 instead).
     */
    public void type(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                if (dialog.getButton(which).getText().toString().equals(text)) {
                    dialog.getButton(which).performClick();
                }
            }
        } else {
            List<View> views = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), views);
            for (View view : views) {
                if (view instanceof EditText && !text.isEmpty()) {
                    ((EditText) view).setText(text);
                }
            }
            for (View view : views) {
                if (view instanceof Button && ((Button) view).getText().toString().equals(text.isEmpty() ? "返回" : "确定")) {
                    view.performClick();
                    break;
                }
            }
        }
        run(400);
    }

    static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Starts the stand-in server on a free port, the one LoginManager then connects to. */
    public GameServer serve() {
        GameServer server = GameServer.start(0);
        System.setProperty("server.port", String.valueOf(server.port));
        MessageOverlay.updateMessages();
        return server;
    }

    /**
     * Stops the server. The world and messages go too: its player would come back from Actor's
     * pool as the next test's NPC, the messages would cover the next title; so do the team and
     * the display options, which live on in the JVM.
     */
    public void shutDown(GameServer server) {
        Game.sceneStack.setRoot(null);
        MessageOverlay.updateMessages();
        MapNodeRegistry.ids = null;
        Game.options = 2 | 4 | 8 | 16 | 64;
        LoginManager.close();
        server.stop();
        System.clearProperty("server.port");
    }

    /** Runs frames until done holds: the server answers on its own threads. */
    public void until(String what, BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            run(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The title of the top form, or null when none is open. */
    public static String title() {
        UiComponent top = Game.ui.getTopLevel();
        return top == null ? null : top.title2;
    }

    /**
     * Taps a link or input field of the top form where it was drawn: once to focus it (the first
     * one starts focused), once to use it.
     */
    public void tapLink(String nameOrCommand) {
        UiComponent top = Game.ui.getTopLevel();
        ObjectVector links = ContainerElement.collectLinks(top, null);
        for (int i = 0; i < links.size(); i++) {
            Widget link = (Widget) links.elementAt(i);
            int x, y;
            if (link instanceof TextInputField && nameOrCommand.equals(link.tag)) {
                x = ((TextInputField) link).drawX + 20;
                y = ((TextInputField) link).drawY + ((TextInputField) link).fieldHeight / 2;
            } else if (link instanceof MenuCell
                    && (nameOrCommand.equals(((MenuCell) link).command) || nameOrCommand.equals(link.tag))) {
                int[] box = ((MenuCell) link).hitRects[0];
                x = (box[0] + box[2]) / 2;
                y = (box[1] + box[3]) / 2;
            } else {
                continue;
            }
            if (link != (top.root.focusItem != null ? top.root.focusItem : links.firstElement())) {
                tap(x, y);
            }
            tap(x, y);
            return;
        }
        throw new AssertionError("no " + nameOrCommand + " in " + title());
    }

    /**
     * Starts the app, signs in and goes through the server's forms to the world (sect 2), by the
     * commands their links send.
     */
    public void enterWorld() {
        start(null);
        LoginManager.login("tester", "pw");
        until("server list", () -> "服务器列表".equals(title()));
        CommandReader.execute("g:server:1");
        until("character choice", () -> "选择人物".equals(title()));
        CommandReader.execute("g:role:0");
        until("sect choice", () -> "BITMAP".equals(title()));
        CommandReader.execute("g:sect:2");
        // The pump takes one message a pass (30 ms): the server's welcome, its last, ends the entry.
        until("world", () -> GameView.peekKeyType() == 8 && Game.player != null
                && MessageOverlay.topMessages.size() > 0);
        run(500);
    }

    /** Runs action and returns the status it passed to System.exit, or -1 when it did not exit. */
    public int exitStatus(Runnable action) {
        int[] exit = {-1};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the exit, stopped here
        } finally {
            System.setSecurityManager(old);
        }
        return exit[0];
    }

    /** True when the app logged a line holding text. */
    public static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    /** The last frame the game posted to its surface. */
    public Bitmap frame() {
        return FrameSurface.HOLDER.posted;
    }
}
