package unnamed;

/**
 * One channel sign-in: begun before the SDK login screen shows, it holds what billing needs of the
 * signed-in player (the role name sent with a pay request).
 */
public final class GameCore {

    /** The current sign-in. */
    public static GameCore session = new GameCore();
    /** The player's role name, set on entering the world. */
    public String roleName = "";

    /** Starts a new sign-in: forgets the last one and drops its link to the server. */
    public static void beforeLogin() {
        session = new GameCore();
        LoginManager.loggedOut = false;
        LoginManager.close();
    }

    /**
     * The SDK login screen is up: the link to the server opens while the player signs in, unless
     * the login has opened it already.
     */
    public static void afterLogin() {
        if (!LoginManager.isOpen()) {
            LoginManager.connect();
        }
    }
}
