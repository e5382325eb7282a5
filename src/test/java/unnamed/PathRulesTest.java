/*
 * Enters the world, checks that tile (18,3) is walkable, taps it, and expects the refusal toast
 * while the player stays on tile (5,5).
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;

/** PathFinder: a walkable tile that no path reaches (a walled-in pocket) is refused. */
@RunWith(RobolectricTestRunner.class)
public class PathRulesTest {

    @Test
    public void deadEndIsRefused() throws Exception {
        final Device d = Play.enterWorld();
        assertTrue(Culler.isWalkable(18, 3));
        Play.tapTile(d, 18, 3);
        d.waitFor(() -> "好像走不到的样子".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A second of frames gives any walk that had started time to move the player.
        d.pump(1000);
        assertTrue(Play.playerAt(5, 5));
    }
}
