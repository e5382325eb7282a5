/*
 * Offers a single check of whether the implementer is ready.
 */
package unnamed;

public abstract interface Ready {

	boolean isReady();
}
