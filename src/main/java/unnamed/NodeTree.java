package unnamed;

/**
 * Binary search tree of GameUnit keyed by id, with owner as the left (smaller) child and
 * nextFree as the right (larger) child.
 */
public final class NodeTree {
	
	GameUnit root;
	
	/**
	 * Post-order traversal so that children are recycled before their parent.
	 */
	private final void destroyTree(GameUnit unit) {
		if (unit == null) { return; }
		this.destroyTree(unit.owner);
		this.destroyTree(unit.nextFree);
		GameUnit.recycle(unit);
	}

	public final GameUnit findNode(long key) {
		GameUnit y = null;
		if (this.root != null) {
			for (y = this.root; y != null; ) {

				if (y.id == key) {
					return y;
				}

				if (key > y.id) {
					y = y.nextFree;
				} else {
					y = y.owner;
				}
			}
		}

		return null;
	}

	/**
	 * Links the unit in by id; a unit whose id is already present is not added again.
	 */
	public final void insert(GameUnit u) {
		u.owner = u.nextFree = null;
		if (this.root == null) {
			this.root = u;
			return;
		}
		for (GameUnit y = this.root; ; ) {
			if (y.id == u.id) {
				return;
			}
			if (u.id > y.id) {
				if (y.nextFree == null) {
					y.nextFree = u;
					return;
				}
				y = y.nextFree;
			} else {
				if (y.owner == null) {
					y.owner = u;
					return;
				}
				y = y.owner;
			}
		}
	}

	/**
	 * The root field is left as it was and still points at the recycled node.
	 */
	public final void clear() {
		this.destroyTree(this.root);
	}

	public final void removeNode(long key) {
		GameUnit unit = this.root, unitTemp = null, last = null;

		while (unit != null && unit.id != key) {
			if (unit.id > key) {
				unitTemp = unit.owner;
				last = unit;
			} else {
				unitTemp = unit.nextFree;
				last = unit;
			}
			unit = unitTemp;
		}
		
		if (unit != null) {

			// A node with a right subtree is replaced by its in-order successor, the leftmost node
			// of that subtree.
			if (unit.nextFree != null) {
				// find the in-order successor and its parent
				unitTemp = unit.nextFree;
				GameUnit successorParent = unit.nextFree;

				while (unitTemp.owner != null) {
					successorParent = unitTemp;
					unitTemp = unitTemp.owner;
				}

				// When the successor is the right child itself, it keeps its right subtree and
				// only takes over the left one.
				if (unitTemp == successorParent) {
					if (last == null) {
						this.root = unitTemp;
					} else {
						if (unit == last.owner) {
							last.owner = unitTemp;
						} else {
							last.nextFree = unitTemp;
						}
					}

					unitTemp.owner = unit.owner;
				} else {
					// Otherwise the successor's right subtree moves into its old slot before the
					// successor takes its place.
					successorParent.owner = unitTemp.nextFree;
					if (last == null) {
						this.root = unitTemp;
					} else {
						if (unit == last.owner) {
							last.owner = unitTemp;
						} else {
							last.nextFree = unitTemp;
						}
					}

					unitTemp.owner = unit.owner;
					unitTemp.nextFree = unit.nextFree;
				}
			} else if (last == null) {
				this.root = unit.owner;
			} else {
				if (unit == last.owner) {
					last.owner = unit.owner;
				} else {
					last.nextFree = unit.owner;
				}
			}

			GameUnit.recycle(unit);
		}
	}

	/**
	 * Post-order: children update before the parent; visibility is only refreshed for units with
	 * mode 2 that are on screen.
	 */
	public final void updateTree(GameUnit unit) {

		if (unit != null) {
			updateTree(unit.owner);
			updateTree(unit.nextFree);

			unit.update();

			queueSprite(unit);
		}
	}

	/** Queues the unit's sprite for drawing when it has mode 2 and is on screen. */
	static void queueSprite(GameUnit unit) {
		final byte mod = (byte) (unit.flags & 0x3);
		if (mod == 2) {
			if (Culler.isOnScreen(TileMapRenderer.cameraX, TileMapRenderer.cameraY, unit)) {
				TileMapRenderer.enqueueSprite(unit, (unit == Culler.player) || ((PacketBuffer.byteAt(unit.attrs, 20) & 0x10) != 0) || ((unit.flags & 0x298) != 0));
			}
		}
	}
}
