package unnamed;

/**
 * Shared highlight colours.
 */
public final class Palette {
	/**
	 * Both start as the same yellow, 0xFFFF00, and can be set apart.
	 */
	public static int highlight = 0xFFFF00;
	public static int glow = 0xFFFF00;
}
