package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import xc.yi.XiyouActivity;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    public static byte lastKey = -1;
    public static int frameCount;
    public static int screenHeight;
    public static int pressX = -1;
    public static int pressY = -1;
    public static int screenWidth;
    public static byte tickCount;
    public static Context appContext;
    public static int stepCount;

    // Key states: 1 just pressed, 2 held, -1 just released, 0 idle
    private static final byte[] keyStates = new byte[100];
    private static final byte[] pendingKeyStates = new byte[100];
    private static int actionCount;
    private static int inputFlags;
    // Touch states: 1 just pressed, 2 held, 3 dragging, -1 just released, 0 idle
    private static int touchState;
    private static int pendingTouchState;
    private static int touchX;
    private static int touchY;
    private static int releaseX;
    private static int releaseY;
    private static int originX;
    private static int originY;
    // Low nibble: screen id; 0x10 pauses updates of lower screens, 0x20 hides lower screens,
    // 0x40 keeps the entry above newly pushed ones
    private static int[] actionStack = new int[15];
    private static boolean initialized = false;
    private static boolean running = true;
    public static SurfaceHolder surfaceHolder;
    public static Bitmap screenBitmap = null;
    public static Painter renderer = null;

    /**
     * This maps platform key codes to action indices below 100, which keeps them inside keyStates.
     * Several codes share one action, and unmapped codes return -1.
     */
    private static final byte keyToAction(final int keyCode) {
        byte result;
        switch (keyCode) {
            case -7:
                result = 2;
                break;
            case -6:
            case 5:
            case 82:
                result = 1;
                break;
            case 4:
                result = 4;
                break;
            case 7:
            case 109:
                result = 7;
                break;
            case 8:
            case 114:
                result = 8;
                break;
            case 9:
            case 116:
                result = 9;
                break;
            case 10:
            case 121:
                result = 10;
                break;
            case 11:
            case 102:
                result = 11;
                break;
            case 12:
            case 103:
                result = 12;
                break;
            case 13:
            case 104:
                result = 13;
                break;
            case 14:
            case 118:
                result = 14;
                break;
            case 15:
            case 98:
                result = 15;
                break;
            case 16:
            case 110:
                result = 16;
                break;
            case 17:
            case 117:
                result = 17;
                break;
            case 18:
            case 106:
                result = 18;
                break;
            case 19:
                result = 19;
                break;
            case 20:
                result = 20;
                break;
            case 21:
                result = 21;
                break;
            case 22:
                result = 22;
                break;
            case 23:
                result = 23;
                break;
            case 67:
                result = 67;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }


    @Override
    public final void run() {
        long lastTick = System.currentTimeMillis();
        while (GameView.running) {
            final long elapsed;
            {
                // Buffers between consumedIndex and tailIndex are written out in ring order,
                // wrapping at the array length. tail is read once, so entries added during the
                // drain wait for the next pass.
                final BufferPool bufferPool = GameLogic.connection.buffers;
                {
                    final int tail = bufferPool.tailIndex;
                    int index = bufferPool.consumedIndex;
                    if (tail != index) {
                        while (index != tail) {
                            CommandWriter.write(bufferPool.freeBuffers[index].getData());
                            if (++index == bufferPool.freeBuffers.length) {
                                index = 0;
                            }
                        }
                        // Setting consumedIndex only after all writes marks the whole range
                        // handled in one step.
                        bufferPool.consumedIndex = tail;
                    }
                }
                elapsed = (System.currentTimeMillis() - lastTick);
            }
            // The loop runs on a fixed 100 ms step. If the step is not yet due, it sleeps a full
            // 100 ms rather than the remainder, so a tick can start up to about 100 ms late.
            if (elapsed <= 100L) {
                try {
                    Thread.sleep(100L);
                } catch (final Exception e) {
                }

            } else {
                // lastTick moves by the step, not to the current time, so a late tick is made up
                // on later passes instead of being dropped.
                lastTick += 100L;
                // With an empty stack, no screen updates and input states do not advance, but
                // GameLogic.tick still runs.
                if (GameView.actionCount != 0) {
                    if (--GameLogic.countdown <= 0) {
                        GameLogic.countdownActive = false;
                    }
                    // Bit 2 is set while lower screens update, so getKeyState and getTouchState
                    // report 0 to them. It is cleared just before the top entry runs, which leaves
                    // input visible only to the topmost screen. Bit 1 is kept, so a block set by
                    // another caller still holds until clearInputBlock.
                    GameView.inputFlags |= 2;
                    // The top entry's high nibble decides how the lower entries are treated on
                    // this tick, so a flag set on a lower entry has no effect.
                    final int topFlags = GameView.actionStack[GameView.actionCount - 1] & 0xF0;
                    int actionIndex = -1;
                    while (true) {
                        if (++actionIndex >= GameView.actionCount) {
                            break;
                        }
                        if (actionIndex == GameView.actionCount - 1) {
                            // Masking with 5 clears bit 2 but keeps the block bit set outside this
                            // loop and a timer reset asked for meanwhile.
                            GameView.inputFlags &= 5;
                        } else if ((topFlags & 0x10) != 0) {
                            continue;
                        }
                        switch (GameView.actionStack[actionIndex] & 0xF) {
                            case 12:
                                GameLogic.updateScreen12();
                                GameLogic.afterScreenUpdate(12);
                                break;
                            case 13:
                                GameLogic.updateScreen13();
                                GameLogic.afterScreenUpdate(13);
                                break;
                            case 4:
                                GameLogic.updateScreen4();
                                break;
                            case 7:
                                GameLogic.updateScreen7();
                                GameLogic.afterScreenUpdate(7);
                                break;
                            case 8:
                                GameLogic.updateScreen8();
                                GameLogic.afterScreenUpdate(8);
                                break;
                            case 9:
                                GameLogic.updateScreen9();
                                break;
                            case 3:
                                GameLogic.updateScreen3();
                                break;
                            case 1:
                                GameLogic.updateScreen1();
                                break;
                            case 0:
                                GameLogic.updateScreen0();
                                break;
                        }
                    }
                    // Key and touch states advance only after every screen has updated, so each
                    // screen sees a 1 or -1 for exactly one tick. Doing this before the updates
                    // would turn presses into 2 before anyone saw them.
                    for (int key = 99; key >= 0; --key) {
                        if (GameView.pendingKeyStates[key] == 0) {
                            if (GameView.keyStates[key] == 1) {
                                GameView.keyStates[key] = 2;
                            } else if (GameView.keyStates[key] == -1) {
                                GameView.keyStates[key] = 0;
                            }
                        } else {
                            GameView.keyStates[key] = GameView.pendingKeyStates[key];
                            GameView.pendingKeyStates[key] = 0;
                        }
                    }
                    ++GameView.tickCount;
                    ++GameView.stepCount;
                    if (GameView.pendingTouchState == 0) {
                        if (GameView.touchState == 1) {
                            GameView.touchState = 2;
                        } else if (GameView.touchState == -1) {
                            GameView.touchState = 0;
                        }
                    } else {
                        GameView.touchState = GameView.pendingTouchState;
                        GameView.pendingTouchState = 0;
                    }
                }
                GameLogic.tick();
                // When at least 200 ms have gone by, drawing is skipped and lastTick moves one
                // more step so logic catches up. For example, elapsed 250 runs one update,
                // advances lastTick by 200 and draws nothing.
                if (elapsed >= 200L) {
                    lastTick += 100L;
                } else {
                    drawFrame();
                }
                // Bit 4 comes from requestTimerReset. It resyncs lastTick to now, so time spent
                // elsewhere is not replayed as catch-up ticks.
                if ((GameView.inputFlags & 0x4) != 0) {
                    GameView.inputFlags &= -5;
                    lastTick = System.currentTimeMillis();
                }
                ++GameView.frameCount;
            }
        }
    }

    /**
     * If the screen id is already on the stack, its entry moves to the top with the new flags and
     * its open hook is not called again. Otherwise it is appended and opened. The id is compared
     * against the low nibble only, so value must be 0 to 15.
     */
    public static final void pushAction(final byte value, final int flags) {
        boolean notFound = true;
        int index = -1;
        while (++index < GameView.actionCount) {
            if ((GameView.actionStack[index] & 0xf) == value) {
                notFound = false;
                break;
            }
        }
        if (!notFound) {
            System.arraycopy(GameView.actionStack, index + 1, GameView.actionStack, index, GameView.actionCount - 1 - index);
            // This is read after the shift, so it tests the entry now second from the top, not the
            // one being moved.
            final boolean topFlagged = isTopFlagged();
            GameView.actionStack[GameView.actionCount - 1] = value | flags;
            // A top entry with 0x40 stays above the one just placed. It swaps down one slot only,
            // so just one such entry is kept on top.
            if (topFlagged && index != GameView.actionCount - 1) {
                final int swap = GameView.actionStack[GameView.actionCount - 1];
                GameView.actionStack[GameView.actionCount - 1] = GameView.actionStack[GameView.actionCount - 2];
                GameView.actionStack[GameView.actionCount - 2] = swap;
            }
        } else {
            // This is checked before the count grows, so it tests the current top entry.
            boolean topFlagged = isTopFlagged();
            GameView.actionStack[GameView.actionCount++] = value | flags;
            if (topFlagged) {
                final int swap = GameView.actionStack[GameView.actionCount - 1];
                GameView.actionStack[GameView.actionCount - 1] = GameView.actionStack[GameView.actionCount - 2];
                GameView.actionStack[GameView.actionCount - 2] = swap;
            }

            switch (value) {
                case 3:
                    GameLogic.openScreen3();
                    break;
                case 0:
                    GameLogic.openScreen0();
                    break;
                case 4:
                    GameLogic.openScreen4();
                    break;
                case 13:
                    GameLogic.openScreen13();
                    break;
                case 9:
                    GameLogic.openScreen9();
                    break;
                case 7:
                    GameLogic.openScreen7();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns false on an empty stack, so the first push never swaps.
     */
    private static boolean isTopFlagged() {
        return GameView.actionCount == 0 ? false : (GameView.actionStack[GameView.actionCount - 1] & 0x40) != 0;
    }

    /**
     * Scans from 99 down, so with several fresh presses the highest action code wins. It returns
     * -1 when none is found or input is blocked.
     */
    public static final int findPressedKey() {
        int key = 99;
        while (key >= 0) {
            if (getKeyState(key) == 1) {
                return key;
            }
            key--;
        }
        key = -1;
        return key;
    }

    /**
     * Out-of-range codes and blocked input both read as 0, the same as idle.
     */
    public final static int getKeyState(final int key) {
        return key < 100 && key >= 0 ? ((inputFlags & 3) > 0 ? 0 : (int) (keyStates[key])) : 0;
    }

    public static void drawFrame() {

        // Lifecycle states 4 and 5 skip drawing entirely. A null canvas from lockCanvas also skips
        // the frame.
        if (XiyouActivity.lifecycleState != 5 && XiyouActivity.lifecycleState != 4 && surfaceHolder != null) {
            Canvas canvas;
            if ((canvas = surfaceHolder.lockCanvas()) != null) {
                GameView.renderer.setCanvas(canvas);
                GameView.renderer.clipRectTo(0, 0, GameView.screenWidth, GameView.screenHeight);
                if (GameView.actionCount != 0) {
                    final int actionFlags = GameView.actionStack[GameView.actionCount - 1] & 0xF0;
                    int actionIndex = -1;
                    while (true) {
                        if (++actionIndex >= GameView.actionCount) {
                            break;
                        }
                        // With 0x20 on the top entry, only the top screen is drawn. Otherwise
                        // screens draw bottom to top, so higher ones paint over lower ones.
                        if (actionIndex != GameView.actionCount - 1 && (actionFlags & 0x20) != 0) {
                            continue;
                        }
                        switch (GameView.actionStack[actionIndex] & 0xF) {
                            case 4:
                                GameLogic.drawScreen4(GameView.renderer);
                                break;
                            case 3:
                                GameLogic.drawScreen3(GameView.renderer);
                                break;
                            case 0:
                                GameLogic.drawScreen0(GameView.renderer);
                                break;
                            case 7:
                                GameLogic.drawScreen7(GameView.renderer);
                                break;
                            case 8:
                                GameLogic.drawScreen8(GameView.renderer);
                                break;
                            case 9:
                                GameLogic.drawScreen9(GameView.renderer);
                                break;
                            case 12:
                                GameLogic.drawScreen12(GameView.renderer);
                                break;
                            case 13:
                                GameLogic.drawScreen13(GameView.renderer);
                                break;
                        }
                    }
                }
                if (GameLogic.levelIconVisible) {
                    ChatOverlay.drawLevelIcon(GameView.renderer, (GameView.screenWidth / 2) - 10, GameView.screenHeight - 21);
                }
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * This clears only bit 0. Bit 1 still blocks input on its own.
     */
    public final static void clearInputBlock() {
        inputFlags &= -2;
    }

    public final static int getTouchState() {
        return (inputFlags & 3) > 0 ? 0 : touchState;
    }

    /**
     * Returns the screen id without flags, or -1 on an empty stack.
     */
    public final static int peekAction() {
        return GameView.actionCount == 0 ? -1 : GameView.actionStack[GameView.actionCount - 1] & 0xf;
    }

    /**
     * Unmapped codes give -1 and are ignored. A press that arrives while the key is still in its
     * release tick is queued, so the release is seen before the new press.
     */
    public static void pressKey(final int key) {
        final byte actionKey = keyToAction(key);
        if (actionKey >= 0) {
            GameView.lastKey = actionKey;
            // Resetting tickCount here makes it count ticks since the last mapped key press. It is
            // a byte, so it wraps after 127.
            GameView.tickCount = (byte) 0;
            if (GameView.keyStates[actionKey] == -1) {
                GameView.pendingKeyStates[actionKey] = 1;
            } else {
                GameView.keyStates[actionKey] = 1;
                GameView.pendingKeyStates[actionKey] = 0;
            }
        }
    }

    /**
     * A release during the press tick is queued, so a tap shorter than one tick still reports 1
     * then -1.
     */
    public static void releaseKey(int keyCode) {
        byte actionKey = keyToAction(keyCode);
        if (actionKey >= 0) {
            if (GameView.keyStates[actionKey] == 1) {
                GameView.pendingKeyStates[actionKey] = -1;
            } else {
                GameView.keyStates[actionKey] = -1;
                GameView.pendingKeyStates[actionKey] = 0;
            }

        }
    }

    /**
     * Drag state 3 starts once either axis moves more than 8 px from the press point and then
     * sticks until release. For example, a move from (100,100) to (109,100) enters drag.
     */
    public static void onTouchMove(final int x, final int y) {
        GameView.touchX = x;
        GameView.touchY = y;
        if (GameView.touchState != 3) {
            if (Math.abs(touchX - pressX) > 8 || Math.abs(touchY - pressY) > 8) {
                GameView.touchState = 3;
            }
        } else {
            GameView.touchState = 3;
        }
    }

    /**
     * This is the same queueing rule as keys: a new press during the release tick waits one tick.
     * originX/originY anchor getDragX/getDragY.
     */
    public static void onTouchDown(final int x, final int y) {
        GameView.touchX = GameView.originX = pressX = x;
        GameView.touchY = GameView.originY = pressY = y;
        GameView.stepCount = 0;
        if (GameView.touchState == -1) {
            GameView.pendingTouchState = 1;
        } else {
            GameView.touchState = 1;
            GameView.pendingTouchState = 0;
        }
    }

    /**
     * A touch-up during the press tick is queued, so a quick tap reports 1 then -1.
     */
    public static void onTouchUp(final int x, final int y) {
        GameView.releaseX = x;
        GameView.releaseY = y;
        if (GameView.touchState == 1) {
            GameView.pendingTouchState = -1;
        } else {
            GameView.touchState = -1;
            GameView.pendingTouchState = 0;
        }
    }


    public GameView(final Context context) {
        super(context);
        GameView.appContext = context;
        (surfaceHolder = getHolder()).addCallback(this);
    }


    /**
     * Pops every entry, running each close hook.
     */
    public static void clearActions() {
        while (GameView.actionCount > 0) {
            GameView.popAction();
        }
    }

    /**
     * The close hook runs while the entry is still on the stack, so it can still query peekAction.
     * It returns the removed id, or -1 on an empty stack.
     */
    public static final int popAction() {
        int ret = -1;
        if (GameView.actionCount == 0) {
        } else {
            switch (GameView.actionStack[GameView.actionCount - 1] & 0xF) {
                case 0:
                    GameLogic.closeScreen0();
                    break;
                case 8:
                    GameLogic.closeScreen8();
                    break;
                case 13:
                    GameLogic.closeScreen13();
                    break;
                case 4:
                    GameLogic.closeScreen4();
                    break;
                case 12:
                    GameLogic.closeScreen12();
                    break;
                case 9:
                    GameLogic.closeScreen9();
                    break;
                case 1:
                    GameLogic.closeScreen1();
                    break;
                case 3:
                    GameLogic.closeScreen3();
                    break;
                case 7:
                    GameLogic.closeScreen7();
                    break;
            }
            ret = GameView.actionStack[GameView.actionCount-- - 1] & 0xf;
        }
        return ret;
    }

    public static final int getReleaseX() {
        return GameView.releaseX;
    }

    public static final int getReleaseY() {
        return GameView.releaseY;
    }

    public static final int getTouchX() {
        return GameView.touchX;
    }

    public static final int getDragX() {
        return GameView.touchX - GameView.originX;
    }

    public static final int getTouchY() {
        return GameView.touchY;
    }

    public static final int getDragY() {
        return GameView.touchY - GameView.originY;
    }

    public static final void stopLoop() {
        running = false;
    }

    /**
     * Clearing both arrays drops queued edges too, so no stale press reappears next tick.
     */
    public static final void clearKeys() {
        int key = 99;
        for (; key >= 0; key--) {
            GameView.pendingKeyStates[key] = GameView.keyStates[key] = 0;
        }
        GameView.lastKey = -1;
        GameView.tickCount = 0;
    }

    /**
     * -1 coordinates mark that no touch has happened yet.
     */
    public static final void resetTouch() {
        GameView.pressX = GameView.pressY = GameView.releaseX = GameView.releaseY = GameView.touchX = GameView.touchY = -1;
        GameView.touchState = GameView.pendingTouchState = 0;
        GameView.stepCount = 0;
    }

    public static final boolean hasKeyPressed() {
        return findPressedKey() >= 0;
    }

    public static final boolean hasAction(final byte value) {
        int index = -1;
        boolean found = false;
        while (++index < GameView.actionCount) {
            if ((GameView.actionStack[index] & 0xf) == value) {
                found = true;
                return found;
            }
        }
        return found;
    }

    public static final int findHeldKey() {
        int key = 99;
        while (key >= 0) {
            if (getKeyState(key) > 0) {
                return key;
            }
            key--;
        }
        key = -1;
        return key;
    }

    public static final void requestTimerReset() {
        GameView.inputFlags |= 4;
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder, final int format, int width, int height) {
        System.out.println("surfaceChanged:" + format + ":" + width + ":" + height);
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder holder) {
        System.out.println("surfaceCreated");
        surfaceHolder = holder;

        // Setup runs once per process. Later surface recreations only refresh surfaceHolder, so
        // the screen size stays as first measured.
        if (!initialized) {
            GameView.screenWidth = getWidth();
            GameView.screenHeight = getHeight();
            // Only an exact 480x320 surface selects screenMode 1.
            if (GameView.screenWidth == 480 && GameView.screenHeight == 320) {
                GameLogic.screenMode = 1;
            }
            screenBitmap = Bitmap.createBitmap(GameView.screenWidth, GameView.screenHeight, Bitmap.Config.RGB_565);
            renderer = new CanvasGraphics(screenBitmap);
            // The loop thread starts before the first screen is pushed and before clock is set, so
            // the first ticks can see an empty stack.
            new Thread(this).start();
            pushAction((byte) 0, 0);
            GameLogic.clock = new Clock();
            initialized = true;
            renderer.setFont(TextMetrics.hintFont);

            System.out.println("surfaceCreated===" + GameView.screenWidth + ":" + getWidth() + ":" + getHeight());

        }
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder) {
        System.out.println("surfaceDestroyed");
    }
}
