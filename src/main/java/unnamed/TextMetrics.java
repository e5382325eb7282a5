/*
 * Holds both global font metrics and a per-pass layout cursor. Each construction picks the main
 * and hint fonts from fontSize (0, 1 and 2 give main sizes 20, 25 and 30) and stores their
 * wide-character width and height in statics that widgets read. An instance's left and top mark
 * the next drawing spot, width the current row height, and clipTop with clipHeight the visible
 * band tested by overlapsClip.
 */
package unnamed;

public final class TextMetrics {
    public static Font hintFont = null;

    public static Font mainFont = null;

    public static byte hintCharWidth = 13;

    public static byte hintCharHeight = 15;

    public static byte charWidth = 13;

    public static byte charHeight = 15;

    public static byte textOffset = 2;

    public static byte rowHeight = 16;

    public static byte smallGap = 12;

    public static byte largeGap = 8;

    public static byte defaultStyle = 0;

    public static byte fontSize = 1;

    public short left = 0;

    public short top = 0;

    public short width = 0;

    public short clipTop = 0;

    public short clipHeight = 0;

    public TextMetrics() {
        this.left = (this.top = this.width = this.clipTop = this.clipHeight = 0);

        // Any other fontSize keeps the fonts set by an earlier construction.
        switch (fontSize) {
            case 0:
                setMainFont(Font.ofSize(20));
                setHintFont(Font.ofSize(15));
                break;
            case 1:
                setMainFont(Font.ofSize(25));
                setHintFont(Font.ofSize(15));
                break;
            case 2:
                setMainFont(Font.ofSize(30));
                setHintFont(Font.ofSize(15));
                break;
        }
    }

    private static void setHintFont(Font font) {
        hintFont = font;
        // Widths are measured on a CJK ideograph and stored as bytes.
        hintCharWidth = (byte) hintFont.charWidth('中');
        hintCharHeight = (byte) hintFont.getHeight();
    }

    private static void setMainFont(Font font) {
        mainFont = font;
        charWidth = (byte) mainFont.charWidth('中');
        charHeight = (byte) mainFont.getHeight();
    }

    public final boolean overlapsClip() {
        // For example, clipTop 100, clipHeight 200, top 90 and row height 15 overlap, since 100 <=
        // 105 and 90 < 300.
        return (this.clipTop <= this.top + this.width)
                && (this.top < this.clipTop + this.clipHeight);
    }
}
