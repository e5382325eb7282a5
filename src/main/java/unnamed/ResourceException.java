/*
 * A GameException that can be thrown with or without a message.
 */
package unnamed;

public final class ResourceException extends GameException {
	public ResourceException() {
	}

	public ResourceException(String message) {
		super(message);
	}
}
