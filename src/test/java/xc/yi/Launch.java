package xc.yi;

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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import unnamed.GameView;

/**
 * The start: runs XiyouActivity in Robolectric as a phone would, fires the surface callbacks, lets
 * the game thread run and plays the steps file given by -Dsteps (tap X Y, drag X1 Y1 X2 Y2,
 * key CODE, type TEXT, wait MS, shot NAME). Shots go to target/NAME.png. Not a test: the default
 * test run leaves it out (mvn test -Dtest=Launch -Dsteps=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = FrameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    XiyouActivity activity;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        activity = Robolectric.buildActivity(XiyouActivity.class).setup().get();
        int width = GameView.getScreenSize(activity)[0];
        int height = GameView.getScreenSize(activity)[1];
        FrameSurface.HOLDER.size(width, height);
        for (SurfaceHolder.Callback callback : new ArrayList<>(FrameSurface.HOLDER.getCallbacks())) {
            callback.surfaceCreated(FrameSurface.HOLDER);
            callback.surfaceChanged(FrameSurface.HOLDER, 0, width, height);
        }
        run(1500);
        String steps = System.getProperty("steps");
        List<String> lines = steps == null ? List.of("shot title") : Files.readAllLines(Paths.get(steps));
        for (String line : lines) {
            String[] word = line.trim().split("\\s+", 2);
            String arg = word.length > 1 ? word[1] : "";
            String[] n = arg.split("\\s+");
            System.out.println("step: " + line);
            switch (word[0]) {
                case "tap": touch(MotionEvent.ACTION_DOWN, n[0], n[1]); run(150);
                    touch(MotionEvent.ACTION_UP, n[0], n[1]); run(300); break;
                case "drag": touch(MotionEvent.ACTION_DOWN, n[0], n[1]); run(150);
                    touch(MotionEvent.ACTION_MOVE, n[2], n[3]); run(150);
                    touch(MotionEvent.ACTION_UP, n[2], n[3]); run(300); break;
                case "key": key(Integer.parseInt(arg)); break;
                case "type": type(arg); break;
                case "wait": run(Long.parseLong(arg)); break;
                case "shot": shot(arg); break;
                default: break;
            }
        }
        GameView.running = false;
    }

    /** Lets the game thread run while the main looper handles what it posts. */
    void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    void touch(int action, String x, String y) {
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0));
        activity.lastTouchTime = 0;
    }

    void key(int code) throws InterruptedException {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        run(200);
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        run(300);
    }

    /** Types into the native input screen and confirms it, or presses a dialog's button of that label. */
    void type(String text) throws InterruptedException {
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
                if (view instanceof EditText) {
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

    void shot(String name) throws Exception {
        run(300);
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            FrameSurface.HOLDER.posted.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file.getAbsolutePath());
    }
}
