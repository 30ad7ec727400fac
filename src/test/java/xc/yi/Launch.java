package xc.yi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bradedex.track.JKSdk;
import com.bradedex.xiyoulexiaoxiao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import unnamed.GameView;

/**
 * The start: runs XiyouActivity in Robolectric as a phone would, with the stand-in game server on
 * the app's port, and plays the steps file given by -Dsteps (tap X Y, drag X1 Y1 X2 Y2, key CODE,
 * type TEXT, wait MS, shot NAME, drop, logout, restart). Shots go to target/NAME.png. An activity
 * of the app's that the game starts comes in front, as on a phone, until it finishes; when the app
 * exits, the steps end. Not a test: the default test run leaves it out (mvn test -Dtest=Launch
 * -Dsteps=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-port-xxhdpi", shadows = {FrameSurface.class, Launch.ToastLog.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /** The app's activity in front of the game, or null. */
    Activity front;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // -Dserver.port overrides the setting, as in LoginManager.
        GameServer server = GameServer.start(Integer.getInteger("server.port",
                Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.server_port))));
        String unionId = System.getProperty("unionId");
        AppHarness app = new AppHarness(true).start(unionId);
        app.run(1200);
        String steps = System.getProperty("steps");
        List<String> lines = steps == null ? List.of("shot title") : Files.readAllLines(Paths.get(steps));
        for (String line : lines) {
            System.out.println("step: " + line);
            int exit = app.exitStatus(() -> play(app, server, unionId, line));
            if (exit >= 0) {
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                System.out.println("app exited with status " + exit + (intent == null ? ", starting nothing"
                        : ", starting " + intent.getAction() + " " + intent.getDataString()));
                break;
            }
            showStarted();
        }
        GameView.running = false;
        server.stop();
    }

    void play(AppHarness app, GameServer server, String unionId, String line) {
        String[] word = line.trim().split("\\s+", 2);
        String arg = word.length > 1 ? word[1] : "";
        String[] n = arg.split("\\s+");
        switch (word[0]) {
            case "tap":
                if (front != null) {
                    tapFront(Integer.parseInt(n[0]), Integer.parseInt(n[1]));
                    app.run(300);
                } else {
                    app.tap(Integer.parseInt(n[0]), Integer.parseInt(n[1]));
                }
                break;
            case "drag": app.drag(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]), Integer.parseInt(n[3])); break;
            case "key": app.key(Integer.parseInt(arg)); break;
            case "type": app.type(arg); break;
            case "wait": app.run(Long.parseLong(arg)); break;
            case "shot": shot(app, arg); break;
            case "drop": server.kick(); app.run(300); break;
            case "logout": JKSdk.logout(); app.run(300); break;
            case "restart": app.restart(unionId); app.run(1200); break;
            default: break;
        }
    }

    /** Creates the activity of the app's own that the game started, as Android would. */
    void showStarted() {
        if (front != null && front.isFinishing()) {
            System.out.println("screen closed: " + front.getClass().getSimpleName());
            front = null;
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("screen: " + type.getSimpleName() + " " + intent.getExtras());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tap on the front activity's window. */
    void tapFront(int x, int y) {
        long now = SystemClock.uptimeMillis();
        View window = front.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The game's frame; or the window of the activity in front, or of the game's activity when the
     * game view is not its content (the input screen); with an open dialog drawn over it.
     */
    void shot(AppHarness app, String name) {
        app.run(300);
        Bitmap frame = app.frame();
        View window = (front != null ? front : app.activity).getWindow().getDecorView();
        if (front != null || ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0) != XiyouActivity.gameView) {
            frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(frame));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View box = dialog.getWindow().getDecorView();
            frame = frame.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(frame);
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((frame.getWidth() - box.getWidth()) / 2f, (frame.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("shot: " + file.getAbsolutePath());
    }

    /** Prints each toast's text as it shows. */
    @Implements(Toast.class)
    public static class ToastLog extends ShadowToast {
        @Implementation
        @Override
        protected void show() {
            super.show();
            System.out.println("toast: " + getTextOfLatestToast());
        }
    }
}
