package unnamed;

/**
 * Screen scale factor for digit and icon layout.
 */
public final class Metrics {
	/**
	 * With 1, digit and icon sizes stay as drawn.
	 */
	public static int scale = 1;
}
