/*
 * Rectangle given by its min and max corners, with an index defaulting to -1.
 */
package unnamed;

public final class IntRect {
    public int minX;

    public int minY;

    public int maxX;

    public int maxY;

    public int index = -1;
}
