package unnamed;

/**
 * Team menu state; no team protocol exists, so nothing is ever open, active or locked.
 */
public final class MenuState {
	public static boolean isOpen() {
		return false;
	}

	public static boolean isActive() {
		return false;
	}

	/**
	 * Every id, including an unknown one, reports unlocked.
	 */
	public static boolean isLocked(long id) {
		return false;
	}
}
