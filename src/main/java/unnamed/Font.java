package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A text font: wraps the Paint that carries typeface and size, and measures text with it.
 */
public final class Font {
    /**
     * Created on the first getDefault call and then shared by every later caller.
     */
    private static Font defaultFont = null;

    private final Paint paint;

    private Font(Typeface typeface, int size) {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setTypeface(typeface);
        this.paint.setTextSize(size);
    }

    /**
     * The shared plain font, size 15.
     */
    public static Font getDefault() {
        if (defaultFont == null) {
            defaultFont = new Font(Typeface.DEFAULT, 15);
        }
        return defaultFont;
    }

    /**
     * "Monospaced" gives the monospace typeface; any other face the default one.
     */
    public static Font getFont(String face, int size) {
        return new Font("Monospaced".equals(face) ? Typeface.MONOSPACE : Typeface.DEFAULT, size);
    }

    public static Font ofSize(int px) {
        return new Font(Typeface.DEFAULT, px);
    }

    public final Paint getPaint() {
        return this.paint;
    }

    public final float getSize() {
        return this.paint.getTextSize();
    }

    public final Paint.FontMetrics getFontMetrics() {
        return this.paint.getFontMetrics();
    }

    /**
     * Line height: descent minus ascent, rounded up.
     */
    public final int getHeight() {
        Paint.FontMetrics fm = this.paint.getFontMetrics();
        // Android font ascent is negative, so descent minus ascent is the full height; e.g. ascent
        // -13.9 and descent 3.6 give 17.5, rounded up to 18.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public final int charWidth(char c) {
        // The measured width is truncated, so a glyph 7.8 px wide counts as 7.
        return (int) this.paint.measureText(String.valueOf(c));
    }

    public final int stringWidth(String s) {
        return (int) this.paint.measureText(s);
    }
}
