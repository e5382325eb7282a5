/*
 * Static bitmap helpers: three shared decode option sets prepared once at class load, a
 * pixel-sampling hash used by Image.hashCode, decoding of a byte prefix into an Image, and three
 * scaling variants that each return a new bitmap from Bitmap.createScaledBitmap. The option
 * objects are public and shared, so changing a field on one affects every later decode that uses
 * it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class BitmapUtil {
    private static final Matrix MATRIX;
    private static final Canvas CANVAS;
    private static final Map bitmapCache;
    private static final Map keyCache;

    public static final BitmapFactory.Options ARGB_4444_OPTIONS = new BitmapFactory.Options();
    public static final BitmapFactory.Options ARGB_8888_OPTIONS = new BitmapFactory.Options();
    public static final BitmapFactory.Options RGB_565_OPTIONS = new BitmapFactory.Options();

    static {
        MATRIX = new Matrix();
        CANVAS = new Canvas();
        bitmapCache = Collections.synchronizedMap(new HashMap(30));
        keyCache = Collections.synchronizedMap(new HashMap(30));
        ARGB_8888_OPTIONS.inDither = false;
        ARGB_8888_OPTIONS.inJustDecodeBounds = false;
        ARGB_8888_OPTIONS.inPreferredConfig = Bitmap.Config.ARGB_8888;
        ARGB_4444_OPTIONS.inDither = false;
        ARGB_4444_OPTIONS.inJustDecodeBounds = false;
        ARGB_4444_OPTIONS.inPreferredConfig = Bitmap.Config.ARGB_4444;
        RGB_565_OPTIONS.inDither = false;
        RGB_565_OPTIONS.inJustDecodeBounds = false;
        RGB_565_OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
        // The purgeable and input-shareable flags are set through reflective field lookup; the
        // first lookup or set that throws skips the remaining ones and is ignored, leaving the
        // config and dithering settings above in place.
        try {
            BitmapFactory.Options.class.getField("inPurgeable").set(
                    ARGB_8888_OPTIONS, Boolean.valueOf(true));
            BitmapFactory.Options.class.getField("inPurgeable").set(
                    ARGB_4444_OPTIONS, Boolean.valueOf(true));
            BitmapFactory.Options.class.getField("inPurgeable").set(
                    RGB_565_OPTIONS, Boolean.valueOf(true));
            BitmapFactory.Options.class.getField("inInputShareable").set(
                    ARGB_8888_OPTIONS, Boolean.valueOf(true));
            BitmapFactory.Options.class.getField("inInputShareable").set(
                    ARGB_4444_OPTIONS, Boolean.valueOf(true));
            BitmapFactory.Options.class.getField("inInputShareable").set(
                    RGB_565_OPTIONS, Boolean.valueOf(true));
        } catch (Exception ignored) {
            ;
        }
    }

    public static int computeHash(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The hash starts from height shifted 7 bits and XORed with width, then folds in 20
        // sampled pixels; sample i reads (i*50 mod width, i*100 mod height), so on a 30x40 bitmap
        // sample 1 reads (20, 20). Each step shifts left 7 bits within a 32-bit int, so anything
        // folded in more than five steps earlier is shifted out and the result depends only on the
        // last five samples.
        int hash = height ^ 0;
        hash <<= 7;
        hash ^= width;

        for (int i = 0; i < 20; ++i) {
            int x = i * 50 % width;
            int y = i * 100 % height;
            int color = bitmap.getPixel(x, y);
            hash = (hash << 7) ^ color;
        }

        return hash;
    }

    /**
     * Decodes only the first length bytes of the array as RGB_565. A failed decode passes
     * null to Image, whose constructor needs a bitmap.
     */
    public static final Image decodeBitmap(byte[] data, int length) {
        return new Image(
                BitmapFactory.decodeByteArray(data, 0, length, RGB_565_OPTIONS));
    }

    /**
     * Scales by an integer factor without filtering.
     */
    public static Bitmap scale(Bitmap bitmap, int factor) {
        // Filtering is off, so pixels are repeated: a 16x8 bitmap with factor 2 becomes 32x16.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * factor,
                bitmap.getHeight() * factor, false);
    }

    /**
     * Scales to the given size with filtering.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales by a factor; each side keeps at least one pixel.
     */
    public static Bitmap scale(Bitmap bitmap, float factor) {
        // A 40-pixel side at factor 0.01 gives round(0.4) = 0, raised to 1; a 41-pixel side at
        // factor 0.5 gives round(20.5) = 21.
        return Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }
}
