package xc.yi;

import android.graphics.Bitmap;

import com.bradedex.xiyoulexiaoxiao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;
import unnamed.GameView;

/**
 * The start: runs XiyouActivity in Robolectric as a phone would, with the stand-in game server on
 * the app's port, and plays the steps file given by -Dsteps (tap X Y, drag X1 Y1 X2 Y2, key CODE,
 * type TEXT, wait MS, shot NAME). Shots go to target/NAME.png. Not a test: the default test run
 * leaves it out (mvn test -Dtest=Launch -Dsteps=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-port-xxhdpi", shadows = FrameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // -Dserver.port overrides the setting, as in LoginManager.
        GameServer server = GameServer.start(Integer.getInteger("server.port",
                Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.server_port))));
        AppHarness app = new AppHarness(true).start(System.getProperty("unionId"));
        app.run(1200);
        String steps = System.getProperty("steps");
        List<String> lines = steps == null ? List.of("shot title") : Files.readAllLines(Paths.get(steps));
        for (String line : lines) {
            String[] word = line.trim().split("\\s+", 2);
            String arg = word.length > 1 ? word[1] : "";
            String[] n = arg.split("\\s+");
            System.out.println("step: " + line);
            switch (word[0]) {
                case "tap": app.tap(Integer.parseInt(n[0]), Integer.parseInt(n[1])); break;
                case "drag": app.drag(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]), Integer.parseInt(n[3])); break;
                case "key": app.key(Integer.parseInt(arg)); break;
                case "type": app.type(arg); break;
                case "wait": app.run(Long.parseLong(arg)); break;
                case "shot": shot(app, arg); break;
                default: break;
            }
        }
        GameView.running = false;
        server.stop();
    }

    static void shot(AppHarness app, String name) throws Exception {
        app.run(300);
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            app.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file.getAbsolutePath());
    }
}
