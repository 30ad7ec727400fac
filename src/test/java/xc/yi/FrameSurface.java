package xc.yi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's surface holder hands out no canvas; this one draws the game's frames on a bitmap
 * that the start saves as PNG shots.
 */
@Implements(SurfaceView.class)
public class FrameSurface extends ShadowSurfaceView {
    public static final Holder HOLDER = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return HOLDER;
    }

    /** Locks a canvas on the frame bitmap and keeps a copy of each posted frame. */
    public static class Holder extends FakeSurfaceHolder {
        public Bitmap frame;
        public volatile Bitmap posted;

        public synchronized void size(int width, int height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas() {
            return frame == null ? null : new Canvas(frame);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted = frame.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
