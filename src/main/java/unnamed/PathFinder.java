/*
 * Finds a tile path for a unit from its start position to its current position and stores it in
 * unit.moveTarget as a PathNode chain linked through next, running from the goal back to the
 * start. Units other than the player first try a straight walk along x and then along y, and drop
 * it for an A* search over four-way moves only when the walk steps onto a type-0 tile while the
 * target tile is not type 0. Nodes are drawn from and returned to a free list, and the open and
 * closed sets are static scratch structures cleared on each call, so calls must not overlap.
 */
package unnamed;

import java.util.Hashtable;

public final class PathFinder 
{
	/**
	 * Head of the free list of recycled nodes, chained through next.
	 */
	private static PathNode freeNodes;
	
	/**
	 * Binary min-heap of open nodes ordered by f, stored 0-based so the children of slot i sit at
	 * 2i+1 and 2i+2.
	 */
	private static final ObjectList openHeap    = new ObjectList(1600, 50);
	/**
	 * Open nodes keyed by packed tile key, so a neighbour that is already queued is found without
	 * scanning the heap.
	 */
	private static final Hashtable openNodes    = new Hashtable( 1600     );
	/**
	 * Expanded nodes in expansion order; on success the last one is the goal.
	 */
	private static final ObjectList searchedNodes = new ObjectList(1600, 50);
	private static final Hashtable closedNodes  = new Hashtable( 1600     );
	
	// 4-way search directions
	public static int[] dirX = new int[]{0, 0, -1, 1};
	public static int[] dirY = new int[]{-1, 1, 0, 0};
	
	/**
	 * Takes the head of the free list, or a new node when the list is empty, and detaches it so it
	 * carries no old chain.
	 */
	private static PathNode obtainNode() 
	{
		PathNode node;
		if (PathFinder.freeNodes == null) 
			node = new PathNode();
		else
			node = PathFinder.freeNodes;
		
		PathFinder.freeNodes = node.next;
		node.next = null;
		
		return node;
	}

	/**
	 * Returns node and every node after it in its next chain to the free list, so callers null
	 * next first when only one node should go; recursion depth equals the chain length.
	 */
	public static final void releaseNode(PathNode node) 
	{
		if (node.next != null)
			PathFinder.releaseNode(node.next);
		
		node.next = PathFinder.freeNodes;
		PathFinder.freeNodes = node;
	}

	public static final void findPath(GameUnit unit) 
	{
		int vertical;
		int horizontal;
		
		int cost;
		int key;
		int k1;
		
		int dX;
		int dY;
		int x;
		int y;
			
		if (unit.moveTarget != null) 
		{
			PathFinder.releaseNode(unit.moveTarget);
			unit.moveTarget = null;
		}
		
		PathFinder.openHeap.clear();
		PathFinder.openNodes.clear();
		
		PathFinder.searchedNodes.clear();
		PathFinder.closedNodes.clear();
		
		// Pixel positions become tile indices by dividing by 16, e.g. 100 >> 4 = 6; the unit's
		// start is the origin and its current position is the goal.
		int beginX = unit.startX >> 0 >> 4;
		int beginY = unit.startY >> 0 >> 4;
		
		final int targetX = unit.posX >> 0 >> 4;
		final int targetY = unit.posY >> 0 >> 4;
		
		// Tiles are packed as x << 16 plus y, so tile (3, 5) gives 196613, the same form as
		// node.key.
		final int target = (targetX << 16) + targetY;
		
		final PathNode startNode = PathFinder.obtainNode();
		startNode.init(beginX, beginY, 0, 0);
		
		if (unit != Culler.player) 
		{
			unit.moveTarget = startNode;
			
			horizontal = targetX < beginX ? -1 : 1;
			vertical   = targetY >= beginY ? 1 : -1;
			
			// When the target tile is type 0, the walk keeps only its x leg and the method returns
			// without searching.
			boolean obstacle = TileMapRenderer.getTileType(targetX, targetY) == 0;
			boolean zigzag;
			
			// Try a straight walk: first along x, then along y
			while (true) 
			{
				if (targetX == beginX) 
				{
					zigzag = false;
					break;
				}
				
				if (!obstacle && TileMapRenderer.getTileType(beginX, beginY) == 0) 
				{
					zigzag = true;
					break;
				}
				
				beginX += horizontal;
				
				PathNode node = PathFinder.obtainNode();
				node.init(beginX, beginY, 0, 0);
				
				// Each step is pushed at the head, so the chain runs from the newest tile back to
				// startNode.
				node.next = unit.moveTarget;
				unit.moveTarget = node;
			}
			
			if (!zigzag && !obstacle) 
			{
				while (targetY != beginY) 
				{
					if (!obstacle && TileMapRenderer.getTileType(beginX, beginY) == 0) 
					{
						zigzag = true;
						break;
					}
					
					beginY += vertical;
					
					PathNode node = PathFinder.obtainNode();
					node.init(beginX, beginY, 0, 0);
					
					node.next = unit.moveTarget;
					unit.moveTarget = node;
				}
			}
			
			if (obstacle || !zigzag) 
				return;
			
			// The straight walk is blocked: drop it and fall back to the full search below
			while (unit.moveTarget != startNode) 
			{
				// Unlinks each walk node until startNode is the head again, so the search starts
				// from a single-node chain.
				PathNode next = unit.moveTarget.next;
				unit.moveTarget.next = null;
				unit.moveTarget = next;
			}
		}
		
		PathFinder.pushOpen(startNode);
		
		while (true) 
		{
			// vertical is reused as the result flag: 0 when the heap empties without reaching the
			// goal, 1 when the goal is expanded.
			if (PathFinder.openHeap.size == 0) 
			{
				vertical = 0;
				break;
			}
			
			PathNode node = (PathNode) PathFinder.openHeap.first();
			PathFinder.openNodes.remove(node);
			
			// Pops the minimum by moving the last slot to the root and sifting it down.
			PathNode nextNode = (PathNode) PathFinder.openHeap.last();			
			PathFinder.openHeap.removeAt(PathFinder.openHeap.size - 1);
			
			k1 = PathFinder.openHeap.size - 1;
			if (k1 >= 0) 
			{
				PathFinder.openHeap.set(nextNode, 0);
				
				horizontal = 0;
				x = 1;
				
				// horizontal is the sinking slot and y is its right child, so y - 1 is its left
				// child; at the root, y = 2.
				y = x << 1;
				
				while (true) 
				{
					if (y - 1 > k1) 
						break;
					
					nextNode = (PathNode) PathFinder.openHeap.get(y - 1);
					
					// Both children exist, so the parent swaps with the smaller one while its f is
					// larger.
					if (y <= k1) 
					{
						PathNode temp = (PathNode) PathFinder.openHeap.get(y);
						
						if (nextNode.f > temp.f) 
						{
							PathNode remNode = (PathNode) PathFinder.openHeap.get(horizontal);
							if (remNode.f > temp.f) 
							{
								PathFinder.openHeap.set(remNode, y);
								PathFinder.openHeap.set(temp, horizontal);
								
								horizontal = y;
								y = (y + 1) << 1;
								
								continue;
							}
							
							break;
						}
						
						PathNode remNode = (PathNode) PathFinder.openHeap.get(horizontal);
						if (remNode.f > nextNode.f) 
						{
							PathFinder.openHeap.set(remNode, y - 1);
							PathFinder.openHeap.set(nextNode, horizontal);
							
							horizontal = y - 1;
							y = y << 1;
							
							continue;
						}
						
						break;
					}
					
					// Only a left child exists, which is the heap's last slot, so at most one swap
					// remains.
					PathNode remChild = (PathNode) PathFinder.openHeap.get(horizontal);
					if (remChild.f <= nextNode.f) 
						break;
					
					PathFinder.openHeap.set(remChild, y - 1);
					PathFinder.openHeap.set(nextNode, horizontal);
					
					horizontal = y - 1;
					y = y << 1;
						
				}
			}
			
			PathFinder.searchedNodes.add(node);
			PathFinder.closedNodes.put(new Integer(node.key), node);
			
			if (node.key == target) 
			{
				vertical = 1;
				break;
			}
			
			for (int i = 0; i < 4; ++i) 
			{
				dX = PathFinder.dirX[i];
				dY = PathFinder.dirY[i];
				
				// k1 and x are reused as the neighbour's tile x and y.
				k1 = node.x + dX;
				x = dY + node.y;
				
				if (k1 < 0 || k1 >= TileMapRenderer.mapWidthTiles) 
					continue;
				
				if (x < 0 || x >= TileMapRenderer.mapHeightTiles) 
					continue;
				
				key = (k1 << 16) + x;
				
				if (!Culler.isWalkable(k1, x)) 
					continue;
				
				if (PathFinder.closedNodes.get(new Integer(key)) != null) 
					continue;
				
				PathNode openNode = (PathNode) PathFinder.openNodes.get(new Integer(key));
				if (openNode == null) 
				{
					// h is the Manhattan distance to the goal, and each step costs 1.
					cost = Math.abs(targetX - k1) + Math.abs(targetY - x);
					
					PathNode newNode = PathFinder.obtainNode();
					newNode.init(k1, x, node.g + 1, cost);
					
					// next points to the parent, so following next from the goal walks back to the
					// start.
					newNode.next = node;
					PathFinder.pushOpen(newNode);
					
					continue;
				}
				
				cost = node.g + 1;
				// A shorter route to a queued node relinks it to this parent and lowers its f in
				// place.
				if (openNode.g > cost) 
				{
					openNode.next = node;
					
					openNode.g = cost;
					openNode.f = openNode.g + openNode.h;
				}
			}
		}
		
		// On success the goal node heads the path; a failed search leaves the player's moveTarget
		// null and shows a message.
		if (vertical != 0) 
			unit.moveTarget = (PathNode) PathFinder.searchedNodes.get(PathFinder.searchedNodes.size - 1);
		else if (unit == Culler.player) 
			Culler.showMessage("\u597d\u50cf\u8d70\u4e0d\u5230\u7684\u6837\u5b50");
		
		PathFinder.openNodes.clear();
		
		// Open nodes are never on the path, so each is cut loose and recycled alone.
		for (int j = PathFinder.openHeap.size - 1; j >= 0; --j) 
		{
			PathNode node = (PathNode) PathFinder.openHeap.get(j);
			node.next = null;
			
			PathFinder.releaseNode(node);
		}
		
		PathFinder.closedNodes.clear();
		
		// A closed node is recycled only if it is not on the unit's chain, and each check walks
		// the whole chain.
		for (int j = PathFinder.searchedNodes.size - 1; j >= 0; --j) 
		{
			PathNode node = (PathNode) PathFinder.searchedNodes.get(j);
			boolean exists = false;
			
			for (PathNode walker = unit.moveTarget; walker != null; walker = walker.next) 
			{
				if (node == walker) 
				{
					exists = true;
					break;
				}
			}
			
			if (!exists) 
			{
				node.next = null;
				PathFinder.releaseNode(node);
			}
		}
	}
	
	/**
	 * Adds node to both open structures and sifts it up; the parent of slot i is ((i + 1) >> 1) -
	 * 1, so slot 4 rises to slot 1.
	 */
	private static void pushOpen(PathNode node) 
	{
		PathFinder.openNodes.put(new Integer(node.key), node);
		
		PathFinder.openHeap.add(node);
		int i = PathFinder.openHeap.size - 1;
		
		int k = (i + 1) >> 1;
		while (k != 0) 
		{
			PathNode next = (PathNode) PathFinder.openHeap.get(k - 1);
			PathNode curr = (PathNode) PathFinder.openHeap.get(i);
			
			if (next.f <= curr.f) 
				break;
			
			PathFinder.openHeap.set(curr, k - 1);
			PathFinder.openHeap.set(next, i);
			
			i = k - 1;
			k >>= 1;
		}
	}
}
