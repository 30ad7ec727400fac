/*
 * Lazily creates the shared SdkCallback as a JingKeSdkBridge on first request and keeps it in a
 * public static field.
 */
package unnamed;

public class CallbackHolder {

    public static SdkCallback instance;

    public static SdkCallback getInstance() {
        if (instance == null) {
            instance = new JingKeSdkBridge();
        }
        return instance;
    }
}
