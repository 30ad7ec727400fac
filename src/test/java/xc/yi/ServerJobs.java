package xc.yi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.GameServer;

/** The app as AppHarness starts it, against the stand-in server on a free port. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-port-xxhdpi", shadows = FrameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ServerJobs {
    final AppHarness app = new AppHarness(false);
    GameServer server;

    @Before
    public void startServer() {
        server = app.serve();
    }

    @After
    public void stopServer() {
        app.shutDown(server);
    }
}
