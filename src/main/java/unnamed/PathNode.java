package unnamed;

/**
 * A* search node for PathFinder; next links both the free list and the found path.
 */
final class PathNode {
	PathNode next;
	int x;
	int y;
	int g;
	int h;
	int f;
	int key;

	final void init(int x, int y, int g, int h) {
		this.x = x;
		this.y = y;
		this.g = g;
		this.h = h;
		this.f = g + h;
		// x fills the high half and y the low half; e.g. (3, 5) gives 196613. Keys stay distinct
		// while y is in 0..65535.
		this.key = (x << 16) + y;
	}
}
