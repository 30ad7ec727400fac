package unnamed;

import android.content.Context;

import com.bradedex.xiyoulexiaoxiao.R;

import xc.yi.XiyouActivity;

/**
 * Signing in to the game server: opens the socket session to the host and port of the app's
 * server setting (strings server_host, server_port) and sends the login message. loginPanel is
 * the title's sign-in state; its reset drops the link and goes back to the title.
 */
public final class LoginManager {

    /** Set when the SDK account signed out; cleared by the next sign-in. */
    public static boolean loggedOut;
    public static final LoginManager loginPanel = new LoginManager();

    /** Sends the account and password (or channel token) with this build's version data. */
    public static void login(String user, String pwd) {
        loggedOut = false;
        if (!isOpen()) {
            connect();
        }
        PacketBuffer out = Game.connection.getWritePacket();
        out.writeByte(CommandReader.LOGIN);
        out.writeString(user);
        out.writeString(pwd);
        out.writeShort(XiyouActivity.versionCode);
        out.writeString(XiyouActivity.unionId);
        out.writeByte(XiyouActivity.sdkVersion);
        out.writeString(XiyouActivity.versionTag);
        Game.connection.advanceWrite();
    }

    /**
     * Opens a new session to the server and waits for the connecting pump; writing starts once
     * it is connected (the session's connected flag gates writes).
     */
    public static void connect() {
        Context context = XiyouActivity.getInstance().getApplicationContext();
        GameSession session = new GameSession("socket");
        session.host = context.getString(R.string.server_host);
        // The system property server.port, if set, overrides the setting (tests use a free port).
        session.port = Integer.getInteger("server.port",
                Integer.parseInt(context.getString(R.string.server_port)));
        Game.connection = session;
        SocketPump pump = new SocketPump(session);
        pump.start();
        try {
            pump.join();
        } catch (InterruptedException e) {
        }
        session.connected = session.getWriterPump() != null;
    }

    /** True while the session's pumps run. */
    public static boolean isOpen() {
        return Game.connection != null && Game.connection.getWriterPump() != null
                && Game.connection.getWriterPump().running;
    }

    /** Stops the session's pumps without a disconnect message. */
    public static void close() {
        if (Game.connection != null) {
            Game.connection.kicked = true;
            Game.connection.closePumps();
        }
    }

    /** Drops the link to the server and has the game loop return to the title. */
    public void reset() {
        close();
        GameView.pendingRestart = true;
    }
}
