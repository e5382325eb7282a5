/*
 * Immutable RGB colour with helpers that pack channels into opaque ARGB ints, plus named
 * constants. The private constructors fix alpha at 255 and the int constructor takes it from the
 * top byte, yet toArgb always returns an opaque value.
 */
package unnamed;

public final class Color {
	private Color(int r, int g, int b) {
		this(r, g, b, (byte) 0);
	}

	private Color(int r, int g, int b, byte overload) {
		this.red = r;
		this.green = g;
		this.blue = b;
		this.alpha = 255;
		this.components = new int[] { this.red, this.green, this.blue, this.alpha };
	}

	public Color(int argb) {
		// The unsigned shift keeps alpha in 0..255, so 0x80FF0000 gives alpha 128 and red 255.
		this.red = argb >> 16 & 255;
		this.green = argb >> 8 & 255;
		this.blue = argb & 255;
		this.alpha = argb >>> 24;
	}

	public final int toArgb() {
		return packArgb(this.red, this.green, this.blue);
	}

	private int[] components;
	private int red;
	private int green;
	private int blue;
	private int alpha;

	public static int packArgb(int r, int g, int b) {
		// No masking is done: packArgb(255, 128, 0) is 0xFFFF8000, but a channel above 255
		// overlaps the next one.
		return 0xff000000 | (r << 16) | (g << 8) | b;
	}

	public static int toOpaqueArgb(int rgb) {
		return packArgb(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255);
	}

	public static final Color WHITE = new Color(255, 255, 255);
	public static final Color LIGHT_GRAY = new Color(192, 192, 192);
	public static final Color GRAY = new Color(128, 128, 128);
	public static final Color DARK_GRAY = new Color(64, 64, 64);
	public static final Color BLACK = new Color(0, 0, 0);
	public static final Color RED = new Color(255, 0, 0);
	public static final Color PINK = new Color(255, 175, 175);
	public static final Color ORANGE = new Color(255, 200, 0);
	public static final Color YELLOW = new Color(255, 255, 0);
	public static final Color GREEN = new Color(0, 255, 0);
	public static final Color MAGENTA = new Color(255, 0, 255);
	public static final Color CYAN = new Color(0, 255, 255);
	public static final Color BLUE = new Color(0, 0, 255);
	public static final Color CUSTOM = new Color(5658179);
}
