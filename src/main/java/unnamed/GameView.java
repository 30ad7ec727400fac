/*
 * Runs the game loop on its own thread and turns Android key and touch input into per-tick states
 * that the game polls. Keys and the pointer share one scheme: 0 up, 1 pressed this tick, 2 held,
 * -1 released this tick. A buffer slot holds a change that arrives before the previous one was
 * seen, and advanceKeys and advancePointer move the states on once per tick. A stack of up to 15
 * entries selects which Game handlers get the entry, update, render and release calls.
 * surfaceCreated must run first, since it builds the graphics context and starts the thread; all
 * state is static and shared with Game.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import xc.yi.XiyouActivity;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Set by the first surfaceCreated, so later creations skip rebuilding the buffer and starting
     * another loop thread.
     */
    public static boolean surfaceReady = false;
    /**
     * Game resolution: the physical screen size from surfaceCreated, replaced by the surface size
     * in surfaceChanged when DeviceUtil.isSupported is true.
     */
    public static int width, height;
    /**
     * Ticks since the last key press: pressKey resets it and advanceKeys adds one per tick; as a
     * byte it wraps to -128 after 127.
     */
    public static byte keyTicks = 0;
    /**
     * Bit 0 blocks input (setKeyBlock), bit 1 is raised while update runs the lower stack entries,
     * and bit 2 asks run to reset its timing (markDirty); while bit 0 or 1 is set, getKeyState and
     * getPointState report 0.
     */
    public static int flags = 0;
    /**
     * Number of used keyStack slots; the top entry is keyStack[keyCount - 1].
     */
    public static int keyCount = 0;
    public static int surfaceW, surfaceH;
    /**
     * Multipliers from view pixels to game pixels, applied in onTouchEvent; surfaceCreated sets
     * them to screen size over view size and surfaceChanged resets them to 1.
     */
    public static float scaleX = 1;
    public static float scaleY = 1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: a 1920-pixel screen over a 960-pixel view gives scaleX 2.0, so a touch at view
        // x 100 reaches the game as x 200.
        int x = (int) (event.getX() * scaleX);
        int y = (int) (event.getY() * scaleY);
        Log.e("onTouchEvent:", event.getAction() +":"+x+":"+y);
        // getAction is compared unmasked, so only single-pointer DOWN, MOVE and UP are handled;
        // other actions are dropped but still reported as consumed.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            onDown(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            onMove(x, y);
            break;
        case MotionEvent.ACTION_UP:
            onUp(x, y);
            break;
        }
        return true;
    }

    public static Context context;
    public static boolean running = true;
    /**
     * Indexed by mapKey results, which are all below 100; keyStatusBuf holds one pending value per
     * key that advanceKeys copies in on the next tick instead of the usual step.
     */
    public final static byte[] keyStatus = new byte[100];
    public final static byte[] keyStatusBuf = new byte[100];
    // 每项低4位为类型，高位为标志
    public static int[] keyStack = new int[15];
    /**
     * pointerState uses the key scheme plus 3 for a drag; downX and downY start at -1 before any
     * touch; idleTicks counts ticks since the last onDown.
     */
    public static int pointerState = 0, pointerStateBuf = 0, idleTicks = 0, dragStartX, dragStartY, pointX, pointY, downX = -1, downY = -1, upX, upY;
    public static GraphicsContext graphics;
    public static SurfaceHolder holder;

    /**
     * While true, run calls Game.changeScene(null) on every loop pass; nothing in this class
     * clears it.
     */
    public static boolean pendingRestart;
    /**
     * Counts ticks that ran update, including ticks whose render was skipped.
     */
    public static int frameCount;

    public static Bitmap buffer;

    /**
     * Internal index of the most recent mapped key press, or -1 after resetKeys.
     */
    public static byte lastPressedKey = -1;

    // 类似J2ME的处理
    public void pressKey(int keyCode) {
        // A press arriving while the key still reads -1 (release not yet seen by a tick) is queued
        // in keyStatusBuf, so the game sees the release first; otherwise the state jumps to 1 and
        // any queued change is dropped.
        byte key = mapKey(keyCode);
        if (key > -1) {
            lastPressedKey = key;
            keyTicks = 0;
            if (keyStatus[key] == -1) {
                keyStatusBuf[key] = 1;
            } else {
                keyStatus[key] = 1;
                keyStatusBuf[key] = 0;
            }
        }
    }

    // 类似J2ME的处理
    public void releaseKey(int keyCode) {
        // Mirror of pressKey: if the press (1) has not been seen by a tick, the release is queued.
        // For example, a press and release inside one tick read 1 on that tick and -1 on the next.
        byte key = mapKey(keyCode);
        if (key > -1) {
            if (keyStatus[key] == 1) {
                keyStatusBuf[key] = -1;
            } else {
                keyStatus[key] = -1;
                keyStatusBuf[key] = 0;
            }
        }
    }

    public GameView(Context context) {
        super(context);
        GameView.context = context;
        holder = getHolder();
        // The size comes from the activity's default display, not from the passed context.
        int[] wh = GameView.getScreenSize(context);
        getWidth();
        // When DeviceUtil.isSupported is false, the surface buffer is pinned to the physical
        // screen size. surfaceChanged then returns early, so the game keeps the resolution and
        // scaling set in surfaceCreated.
        if (!DeviceUtil.isSupported(context)) {
            holder.setFixedSize(wh[0], wh[1]);
        }
        holder.addCallback(this);
    }

    public final static void setKeyBlock(boolean v) {
        // The mask clears only bit 0, leaving the update and timing bits as they are.
        if (v) {flags |= 1;} else {flags &= 0xFFFFFFFE;}
    }

    public final static void stop() {
        // run leaves its loop at its next check of running.
        running = false;
    }

    // 将按键码映射为内部键索引，无对应时返回-1
    public final static byte mapKey(int keyCode) {
        byte key;
        switch (keyCode) {
            // Besides Android KeyEvent codes, -6 and -7 are accepted, and each digit, star and
            // pound key also accepts a second raw code; every result is -1 or below 100, so it can
            // index the state arrays.
            case -7:
                key = 2;
                break;
            case -6:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_MENU:
                key = 1;
                break;
            case KeyEvent.KEYCODE_BACK:
                key = 4;
                break;
            case KeyEvent.KEYCODE_0:
            case 109:
                key = 7;
                break;
            case KeyEvent.KEYCODE_1:
            case 114:
                key = 8;
                break;
            case KeyEvent.KEYCODE_2:
            case 116:
                key = 9;
                break;
            case KeyEvent.KEYCODE_3:
            case 121:
                key = 10;
                break;
            case KeyEvent.KEYCODE_4:
            case 102:
                key = 11;
                break;
            case KeyEvent.KEYCODE_5:
            case 103:
                key = 12;
                break;
            case KeyEvent.KEYCODE_6:
            case 104:
                key = 13;
                break;
            case KeyEvent.KEYCODE_7:
            case 118:
                key = 14;
                break;
            case KeyEvent.KEYCODE_8:
            case 98:
                key = 15;
                break;
            case KeyEvent.KEYCODE_9:
            case 110:
                key = 16;
                break;
            case KeyEvent.KEYCODE_STAR:
            case 117:
                key = 17;
                break;
            case KeyEvent.KEYCODE_POUND:
            case 106:
                key = 18;
                break;
            // D-pad and delete map to indices equal to their KeyEvent values (19 to 23 and 67).
            case KeyEvent.KEYCODE_DPAD_UP:
                key = 19;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                key = 20;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                key = 21;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                key = 22;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                key = 23;
                break;
            case KeyEvent.KEYCODE_DEL:
                key = 67;
                break;
            default:
                key = -1;
                break;
        }
        return key;
    }

    public final static int getKeyState(final int keyCode) {
        // Out-of-range indices read as up (0).
        if (keyCode >= 100 || keyCode <= -1) {
            return 0;
        }
        // Bit 0 (input blocked) or bit 1 (update running a non-top stack entry) makes every key
        // read as up.
        if ((flags & 3) >= 1) {
            return 0;
        }
        return keyStatus[keyCode];
    }

    /**
     * Resets the down point, drag origin and current point to the touch point; the state change
     * uses the same queueing rule as pressKey.
     */
    public void onDown(final int x, final int y) {
        pointX = x;
        dragStartX = x;
        downX = x;
        pointY = y;
        dragStartY = y;
        downY = y;
        idleTicks = 0;
        if (pointerState == -1) {
            pointerStateBuf = 1;
        } else {
            pointerState = 1;
            pointerStateBuf = 0;
        }
		Log.e("point::::", "m_PointerState=" + pointerState +"  m_PointerStateBuf="+pointerStateBuf);
    }

    public void onMove(final int x, final int y) {
        pointX = x;
        pointY = y;
        // Once dragging (3), the state stays 3; otherwise a drag starts when the point moves more
        // than 8 pixels from the down point on either axis, e.g. down at (100,100) and a move to
        // (109,100) gives 9 > 8.
        boolean drag = pointerState == 3;
        if (!drag) {
            drag = Math.abs(x - downX) > 8 || Math.abs(pointY - downY) > 8;
        }
        if (drag) {
            pointerState = 3;
        }
    }

    public void onUp(final int x, final int y) {
        upX = x;
        upY = y;
        // If the down (1) has not yet been seen by a tick, the release is queued, so a quick tap
        // still reads 1 and then -1.
        if (pointerState == 1) {
            pointerStateBuf = -1;
        } else {
            pointerState = -1;
            pointerStateBuf = 0;
        }
    }

    public final static void resetKeys() {
        // Clears both current and queued states, so changes pending for the next tick are dropped
        // too.
        for (int i = 99; i >= 0; --i) {
            keyStatus[i] = 0;
            keyStatusBuf[i] = 0;
        }
        lastPressedKey = -1;
        keyTicks = 0;
    }

    public final void startThread() {
        new Thread(this).start();
    }

    //绘制游戏，定时器线程调用
    public final void renderFrame() {
        // Skips drawing when the activity lifecycle state is 4 or 5, or when the surface gives no
        // canvas to lock.
        final byte state = XiyouActivity.lifecycleState;
        if (state == 5 || state == 4) {
            return;
        }
        if (holder == null) {
            return;
        }

        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }

        // graphics is created in surfaceCreated before the loop thread starts; here it is pointed
        // at the locked canvas, and the canvas is posted once the frame is drawn.
        graphics.attachCanvas(canvas);
        draw(graphics);
        holder.unlockCanvasAndPost(canvas);
    }

    public void draw(GraphicsContext g) {
        // Clips to the game resolution, draws the stack entries through dispatchKeys, then draws
        // the prompt icon 10 pixels left of centre when Game.promptVisible is set.
        g.setClip(0, 0, width, height);
        dispatchKeys(g);
        if (Game.promptVisible) {
            MessageOverlay.drawIcon(g, (width / 2) - 10, (height / 2));
        }
    }

    /**
     * Fixed 100 ms tick: lastFrameTime moves forward 100 ms per tick instead of jumping to now, so
     * missed time is caught up. Example: elapsed 150 updates and renders once; elapsed 250
     * updates, skips rendering and advances 200 ms, so late ticks run logic without drawing.
     * Game.screen.update runs on every pass, roughly every 10 ms, not once per tick.
     */
    @Override
    public void run() {
        long lastFrameTime = System.currentTimeMillis();
        while (running) {
            if (pendingRestart) {
                Game.changeScene(null);
            }
            Game.screen.update();
            long elapsed = System.currentTimeMillis() - lastFrameTime;
            if (elapsed > 100) {
                lastFrameTime += 100;
                // 每帧
                update();
                Game.afterFrame();
                if (elapsed < 200) {
                    renderFrame();
                } else {
                    lastFrameTime += 100;
                }
                // A markDirty request rebases the timing to now, so time spent elsewhere is not
                // caught up in a burst of ticks.
                if ((flags & 4) != 0 ) {
                    flags &= 0xFFFFFFFB;
                    lastFrameTime = System.currentTimeMillis();
                }
                frameCount += 1;
            } else {
                try {
                    // Interruptions are ignored; the loop stops only when running is false.
                    Thread.sleep(10);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * While the stack is empty this does nothing, not even advance key and pointer states. Entries
     * run bottom to top with bit 1 raised, so only the top entry sees input. Masking with 1 before
     * the top entry clears bits 1 and 2. When the top carries 0x10, lower entries are skipped, and
     * types 2, 5, 6, 10, 11, 14 and 15 get no call.
     */
    public final static void update() {
        if (keyCount == 0) {
            return;
        }
        // Game.holdFrames counts down one per tick; at zero or below, Game.inputLocked is
        // released.
        Game.holdFrames--;
        if (Game.holdFrames <= 0) {
            Game.inputLocked = false;
        }
        flags |= 2;
        int top = keyStack[keyCount-1]&0xf0;
        for (int p = 0; p < keyCount; ++p) {
            if (p == keyCount - 1) {
                flags &= 0x1;
            } else if ((top & 0x10) != 0) {
                continue;
            }
            int k = keyStack[p]&0xf;
            switch(k) {
                case 0: Game.tapUp(); break;
                case 1: Game.tapDown(); break;
                case 3: Game.tapConfirm(); break;
                case 4: Game.tapCancel(); break;
                case 7: {Game.tapLeft();Game.applyKeyCode(7);} break;
                case 8: {Game.tapRight();Game.applyKeyCode(8);} break;
                case 9: Game.tapSkip(); break;
                case 12: {Game.tapMenu();Game.applyKeyCode(12);} break;
                case 13: {Game.tapPause();Game.applyKeyCode(13);} break;
            }
        }
        // Advancing after the handlers makes a fresh press read 1 for exactly one update before it
        // becomes 2.
        advanceKeys();
        advancePointer();
    }

    public final static void resetPoint() {
        // Returns the pointer to up with no queued change; every tracked coordinate except the
        // drag origin becomes -1.
        pointerState = 0;
        pointerStateBuf = 0;
        idleTicks = 0;
        downY = downX = upY = upX = pointY = pointX = -1;
    }

    public static final int getDraggedX() {
        // Offset from the last down point, since onDown is the only place here that sets the drag
        // origin.
        return pointX - dragStartX;
    }

    public static final int getDraggedY() {
        return pointY - dragStartY;
    }

    public static final int getPointState() {
        // Reports 0 while input is blocked or a non-top entry is updating, as getKeyState does.
        if ((flags & 3) < 1) {
        return pointerState;
        } else {return 0;}
    }

    public static final int getPointX() {
        return pointX;
    }

    public static final int getPointY() {
        return pointY;
    }

    public static final int getUpX() {
        return upX;
    }

    public static final int getUpY() {
        return upY;
    }

    public static final void dispatchKeys(GraphicsContext g) {
        // Draws every stack entry bottom to top, or only the top one when it carries 0x20; types 7
        // and 12 call g.save() before rendering.
        if (keyCount == 0) {
            return;
        }
        int top = keyStack[keyCount-1]&0xf0;
        for (int p = 0; p < keyCount; ++p) {
            if (p != keyCount - 1 && (top & 0x20) != 0) {
                continue;
            }
            int k = keyStack[p]&0xf;
            switch (k) {
              case 0: {
                Game.renderUp(g);
                break;
              }case 1: {
                Game.renderDown(g);
                break;
                }
              case 3: {
                Game.renderConfirm(g);
            	  break;
                }
              case 4: {
              	Game.renderCancel(g);
              	break;
              }
              case 7: {
            	g.save();
                Game.renderLeft(g);
                break;
              }
              case 8: {
                Game.renderRight(g);
              	break;
              }
              case 9: {
                Game.renderSkip(g);
            	  break;
              }
              case 12: {
                g.save();
                Game.renderMenu(g);
            	  break;
              }
              case 13: {
                Game.renderPause(g);
            	  break;
              }
          }
        }
    }

    public static final void pushKey(byte key, int mark) {
        // Each type is kept at most once, and mark supplies the high flag bits. A new type is
        // appended and gets its Game entry call; an existing one moves to the top with the new
        // mark and gets no entry call. If the current top carries 0x40, it stays on top and the
        // pushed entry goes just below it. Example: for [A, B, C(0x40)], pushing A copies to [B,
        // C, C], sets the top to A and swaps to [B, A, C].
        int pos = -1;
        for (int i = 0; i < keyCount; ++i)
        {if ((keyStack[i]&0xf) == key) {pos = i; break;}}
        if (pos < 0) {
            boolean keepTop = topHasFlag(0x40);
            keyStack[keyCount++] = key | mark;
            if (keepTop) { int t = keyStack[keyCount-1];keyStack[keyCount-1] = keyStack[keyCount-2];keyStack[keyCount-2] = t;}
            switch (key) {
              case 0: {
                Game.moveUp();
                break;
              }
              case 1: {
                Game.moveDown();
                break;
              }
              case 3: {
                Game.confirm();
            	  break;
              }
              case 4: {
              	Game.cancel();
              	break;
              }
              case 7: {
                Game.moveLeft();
                break;
              }
              case 8: {
                Game.moveRight();
              	break;
              }
              case 9: {
                Game.skip();
            	  break;
              }
              case 12: {
                Game.menu();
            	  break;
              }
              case 13: {
                Game.pause();
            	  break;
            }
          }
        } else {
            int l = keyCount - 1 - pos;
            System.arraycopy(keyStack, pos+1, keyStack, pos, l);
            // After the copy, the old top value is still in the top slot, so this reads the old
            // top's flags.
            boolean keepTop = topHasFlag(0x40);
            keyStack[keyCount-1] = key | mark;
            if (keepTop && pos!=keyCount-1) { int t = keyStack[keyCount-1];keyStack[keyCount-1] = keyStack[keyCount-2];keyStack[keyCount-2] = t;}
        }
    }

    public static final int popKey() {
        // Calls the Game release method for the top type, then removes that entry and returns its
        // type; -1 when the stack is empty.
        if (keyCount == 0) {
            return -1;
        }
        int key = keyStack[keyCount-1]&0x0f;
        switch (key) {
        case 0: {
            Game.releaseUp();
            break;
        }
        case 1: {
            Game.releaseDown();
            break;
        }
        case 3: {
            Game.releaseConfirm();
            break;
        }
        case 4: {
            Game.releaseCancel();
            break;
        }case 7: {
            Game.releaseLeft();
            break;
        }case 8: {
            Game.releaseRight();
            break;
        }case 9: {
            Game.releaseSkip();
            break;
        }case 12: {
            Game.releaseMenu();
            break;
        }case 13: {
            Game.releasePause();
            break;
        }
        }
        return keyStack[--keyCount]&0x0f;
    }


    public static final int peekKeyType() {
        if (keyCount == 0) {
            return -1;
        }
        return keyStack[keyCount-1]&0x0f;
    }

    public static final boolean containsKey(byte key) {
        // Compares only the low 4 type bits.
        int i = -1;
        while (++i < keyCount) {
            if ((keyStack[i]&0x0f) == key) {
                return true;
            }
        }
        return false;
    }

    public static final boolean topHasFlag(int flag) {
        return (keyCount != 0 && (keyStack[keyCount-1]&flag) != 0);
    }

    public static final void markDirty() {
        // Takes effect only if the bit is still set when run checks it after update and
        // Game.afterFrame; update's mask before the top entry clears it.
        flags |= 4;
    }
    
    public static int[] getScreenSize(Context context) {
  		// From API 23 the display mode's physical size is returned, otherwise the metrics size;
  		// the metrics are filled in either case.
  		DisplayMetrics metrics = new DisplayMetrics();
  		XiyouActivity.getInstance().getWindowManager().getDefaultDisplay()
  				.getMetrics(metrics);
  		Display display = XiyouActivity.getInstance().getWindowManager().getDefaultDisplay();
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
  			android.view.Display.Mode mMode = display.getMode();
  			return new int[] { mMode.getPhysicalWidth(), mMode.getPhysicalHeight() };
  		}else{
  			return new int[] { metrics.widthPixels,metrics.heightPixels };
  		}
  	}

    public static final int findPressedKey() {
        // Scans from index 99 down, so the highest pressed index wins; returns -1 while input is
        // blocked, since getKeyState then reads 0.
        for (int i = 99; i >= 0; --i) {
            if (getKeyState(i) == 1) {
                return i;
            }
        }
        return -1;
    }
    public static final int findHeldKey() {
        // Same scan, but held keys (2) also count.
        for (int i = 99; i >= 0; --i) {
            if (getKeyState(i) >= 1) {
                return i;
            }
        }
        return -1;
    }

    public static final boolean isAnyKeyPressed() {
        return findPressedKey() > -1;
    }

    /**
     * Every creation sets the game resolution to the physical screen and the scale to screen size
     * over view size. The bitmap, graphics, loop thread, initial type-0 stack entry and Game.ui
     * are made only on the first call, guarded by surfaceReady. The thread starts before pushKey,
     * and until that entry exists update returns at once on the empty stack.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        int ws[] = GameView.getScreenSize(getContext());
        //ws[0]为整个屏幕的宽度，ws[1]为整个屏幕的高度
        surfaceW = getWidth();
        surfaceH = getHeight();
        System.out.println("surfaceCreated init w=" + ws[0] + "::h=" + ws[1] + "::::::" + surfaceW + ":::" + surfaceH);
        GameView.holder = holder;
        scaleX = (float) (ws[0] *1.0/ surfaceW);
        scaleY = (float) (ws[1] * 1.0/ surfaceH);
        width = ws[0];
        height = ws[1];
        if (surfaceReady) {
            return;
        }
        //创建画布（Bitmap）及其绑定的画笔（Canvas）
        buffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        graphics = new CanvasPainter(buffer);
        //游戏启动
        startThread();
        pushKey((byte) 0, 0);
        Game.ui = new Clock();
        surfaceReady = true;
        graphics.setTextStyle(ScrollBox.primaryFont);
        System.out.println("surfaceCreated===" + width + ":" + getWidth() + ":" + getHeight());
    }



    /**
     * Acts only when DeviceUtil.isSupported is true: the game takes the surface size and the
     * cursor image is reloaded at 90% of the width and 70% of the height (a 1000-wide surface and
     * a 500-wide image give 1.8). A new bitmap of that size is then handed to graphics, which
     * exists because Android calls surfaceCreated first.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        System.out.println("surfaceChanged:" + format + ":" + w + ":" + h);

        if (!DeviceUtil.isSupported(context)) {
            return;
        }
        int ws[] = GameView.getScreenSize(getContext());
        //ws[0]为整个屏幕的宽度，ws[1]为整个屏幕的高度
        surfaceW = w;
        surfaceH = h;
        System.out.println("surfaceCreated w=" + ws[0] + "::h=" + ws[1] + "::::::" + surfaceW + ":::" + surfaceH);
        // The game takes the surface's size, so touches need no scaling.
        scaleX = 1;
        scaleY = 1;
        width = w;
        height = h;
        GameView.height = height;
        GameView.width = width;
        Game.cursorImage = Image.load("/50.png");

		Game.cursorImage.scaleXY((float) (width * 0.9 / Game.cursorImage.getWidth()),
				(float) (height * 0.7 / Game.cursorImage.getHeight()));
        buffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        graphics.setBitmap(buffer);
        surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("surfaceDestroyed");
    }


    /**
     * Moves each key one step: with nothing queued, 1 becomes 2 and -1 becomes 0; a queued value
     * replaces the state and is cleared.
     */
    public final static void advanceKeys() {
        keyTicks += 1;

        for (int i = 99; i >= 0; --i) {
            if (keyStatusBuf[i] == 0) {
                if (keyStatus[i] == 1) {
                    keyStatus[i] = 2;
                } else if (keyStatus[i] == -1) {
                    keyStatus[i] = 0;
                }
            } else {
                keyStatus[i] = keyStatusBuf[i];
                keyStatusBuf[i] = 0;
            }
        }
    }

    public final static void advancePointer() {
        // Same step for the pointer; a drag (3) stays 3 until a queued value or onUp changes it.
        idleTicks += 1;

        if (pointerStateBuf == 0) {
            if (pointerState == 1) {
                pointerState = 2;
            } else if (pointerState == -1) {
                pointerState = 0;
            }
        } else {
            pointerState = pointerStateBuf;
            pointerStateBuf = 0;
        }
    }
}
