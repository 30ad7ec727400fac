/*
 * Forwards Android key and touch events to a GameView and keeps the pointer position in static
 * fields. Key downs and ups become pressKey and releaseKey calls. A press and a release go
 * straight to onDown and onUp. A move reaches onMove only after passing a distance threshold
 * measured from downX and downY.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Shared pointer state. downX and downY hold the point of the press or of the last reported move.
 */
public final class TouchHandler {
    public static int mouseX, mouseY;
    public static int lastMouseX, lastMouseY;
    public static int downX, downY, deltaX, deltaY;

    /**
     * Returns false only for a null view. Otherwise the event counts as handled whatever its
     * action, and only ACTION_DOWN is forwarded.
     */
    public static boolean handleKeyDown(final GameView view, final int keyCode, final KeyEvent event) {
        if (view == null) {
            return false;
        }

        final int action = event.getAction();
        switch(action) {
            case KeyEvent.ACTION_DOWN:
                view.pressKey(keyCode);
                break;
        }

        return true;
    }

    public static boolean handleTouch(final GameView view, final MotionEvent e) {
        mouseX = (int) e.getX();
        mouseY = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = mouseX; downY = mouseY;
                view.onDown(mouseX, mouseY);
                break;

            case MotionEvent.ACTION_MOVE:
                // A move to the same point as the previous event is ignored.
                if (mouseX != lastMouseX || mouseY != lastMouseY) {
                    deltaX = mouseX - downX;
                    deltaY = mouseY - downY;
                    // A move is reported only when one axis exceeds 32 pixels, and in point state
                    // 3 one axis must also reach 80. With a delta of (50, 0), state 3 suppresses
                    // it and any other state reports it.
                    if( (Math.abs(deltaY) < 80 && Math.abs(deltaX) < 80 && GameView.getPointState() == 3)
                     || (Math.abs(deltaX) <= 32 && Math.abs(deltaY) <= 32)) { break; }
                    // Deltas are measured from the last reported move, or from the press.
                    downX = mouseX; downY = mouseY;
                    view.onMove(mouseX, mouseY);
                }
                break;

            case MotionEvent.ACTION_UP:
                view.onUp(mouseX, mouseY);
                break;
        }
        // Updated for every event, including suppressed moves.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        return true;
    }

    public static boolean handleKeyUp(GameView view, int keyCode, KeyEvent event) {
        // Mirrors handleKeyDown: only ACTION_UP is forwarded, and a null view gives false.
        if (view == null) { return false; }

        final int action = event.getAction();
        switch(action) {
            case KeyEvent.ACTION_UP:
                view.releaseKey(keyCode);
                break;
        }
        return true;
    }
}
