/*
 * Stand-in for the phone: its screen and input. Not part of the app. It starts XiyouActivity under
 * Robolectric, hands GameView a surface whose canvas draws into a bitmap, keeps the main looper
 * turning (toasts, dialogs and the text editor arrive through XiyouActivity.handler), and feeds
 * taps, drags, keys and typed text in as a device would.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.GameView;
import xc.yi.XiyouActivity;

public final class Device implements SurfaceHolder {

    /** The screen; GameView's frames land here. */
    public final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
    /** Held from lockCanvas to unlockCanvasAndPost: the screen is read between whole frames only. */
    private final ReentrantLock drawing = new ReentrantLock();
    private volatile int frames;
    public XiyouActivity activity;

    /** Starts the app and gives its view the surface; returns once the title is up. */
    public static Device start() {
        final Device d = new Device();
        d.activity = Robolectric.buildActivity(XiyouActivity.class).setup().get();
        d.idle();
        XiyouActivity.gameView.surfaceCreated(d);
        d.waitFor(() -> GameView.peekAction() == 0, 5000);
        return d;
    }

    /** Runs the main looper's due work for about ms milliseconds. */
    public void pump(final long ms) {
        final long end = System.currentTimeMillis() + ms;
        do {
            idle();
            SystemClock.sleep(10);
        } while (System.currentTimeMillis() < end);
        idle();
    }

    private String lastToast;
    private Object lastDialog;

    /** Runs the main looper's due work; prints each new toast and dialog, as a person would see them. */
    public void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        final String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
        }
        lastToast = toast;
        final Object dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != lastDialog) {
            System.out.println("dialog: " + Shadows.shadowOf((android.app.AlertDialog) dialog).getTitle());
        }
        lastDialog = dialog;
    }

    /** Pumps until the condition holds; fails after ms milliseconds. */
    public void waitFor(final BooleanSupplier condition, final long ms) {
        final long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pump(20);
        }
    }

    private void touch(final int action, final int x, final int y) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.onTouchEvent(e);
        e.recycle();
    }

    public void tap(final int x, final int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        pump(150);
        touch(MotionEvent.ACTION_UP, x, y);
        pump(250);
    }

    /** Presses at the first point, moves to the second in steps, and lets go. */
    public void drag(final int x1, final int y1, final int x2, final int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        pump(150);
        for (int i = 1; i <= 8; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
            pump(60);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        pump(250);
    }

    /** An Android key code, pressed and released. */
    public void key(final int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        pump(150);
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        pump(250);
    }

    /** Types into the open text editor and presses its OK button. */
    public void text(final String s) {
        waitFor(() -> find(content(), EditText.class) != null, 10000);
        final ViewGroup root = content();
        ((EditText) find(root, EditText.class)).setText(s);
        ((Button) find(root, Button.class)).performClick();
        pump(300);
    }

    private ViewGroup content() {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private static View find(final View v, final Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            final ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                final View f = find(g.getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    public void shot(final String file) throws IOException {
        drawing.lock();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            drawing.unlock();
        }
    }

    /** Returns once a whole frame has been drawn after this call. */
    public void frame() {
        final int n = frames;
        waitFor(() -> frames > n + 1, 5000);
    }

    /** The screen's colour at a point, 0xRRGGBB. */
    public int pixel(final int x, final int y) {
        drawing.lock();
        try {
            return screen.getPixel(x, y) & 0xFFFFFF;
        } finally {
            drawing.unlock();
        }
    }

    // SurfaceHolder: one fixed 800x480 surface drawn into the bitmap

    @Override
    public Canvas lockCanvas() {
        // as a real surface: a fresh canvas each frame, with nothing saved on it
        drawing.lock();
        return new Canvas(screen);
    }

    /**
     * Draws on the whole screen whatever dirty rectangle is given; a real surface clips the canvas
     * to it.
     */
    @Override
    public Canvas lockCanvas(final Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(final Canvas canvas) {
        frames++;
        drawing.unlock();
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, screen.getWidth(), screen.getHeight());
    }

    /**
     * Callbacks are dropped, so none hears of surface changes; a real holder calls them as its
     * surface is created, changed or destroyed.
     */
    @Override
    public void addCallback(final Callback callback) {
    }

    @Override
    public void removeCallback(final Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(final int type) {
    }

    /**
     * Ignored: the surface stays 800x480, where a real holder resizes it.
     */
    @Override
    public void setFixedSize(final int width, final int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(final int format) {
    }

    @Override
    public void setKeepScreenOn(final boolean screenOn) {
    }

    /**
     * Null here; a real holder returns its Surface.
     */
    @Override
    public Surface getSurface() {
        return null;
    }
}
