package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unit tree: insert keeps the search order, removal of inner nodes keeps the rest findable. */
@RunWith(RobolectricTestRunner.class)
public class NodeTreeTest {

    @Test
    public void insertFindRemove() {
        final NodeTree tree = new NodeTree();
        // This order gives 50 at the root, 70 with children 60 and 80, and 65 as the right child
        // of 60.
        final long[] ids = { 50, 30, 70, 20, 40, 60, 80, 65 };
        final GameUnit[] units = new GameUnit[ids.length];
        for (int i = 0; i < ids.length; i++) {
            units[i] = new GameUnit();
            units[i].id = ids[i];
            tree.insert(units[i]);
        }
        final GameUnit twin = new GameUnit();
        twin.id = 40;
        // A second unit with id 40 is inserted. findNode(40) must still return the first one, so a
        // duplicate id never replaces the stored unit.
        tree.insert(twin);
        for (int i = 0; i < ids.length; i++) {
            assertSame(units[i], tree.findNode(ids[i]));
        }
        // 70 has both children and its successor is its own right child; 50 is the root, whose
        // successor 60 hands its right subtree (65) up
        tree.removeNode(70);
        tree.removeNode(50);
        assertNull(tree.findNode(70));
        assertNull(tree.findNode(50));
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != 70 && ids[i] != 50) {
                assertSame(units[i], tree.findNode(ids[i]));
            }
        }
    }
}
