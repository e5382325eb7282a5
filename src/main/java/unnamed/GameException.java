package unnamed;

/**
 * Checked failure of the local record store and data sources.
 */
public class GameException extends Exception {
	public GameException() {
	}

	/**
	 * RecordStore passes the text of the underlying IOException here.
	 */
	public GameException(String message) {
		super(message);
	}
}
