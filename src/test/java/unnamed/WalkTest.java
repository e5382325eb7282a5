package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;

/** Tap to walk: around the wall to a walkable tile; a blocked tile is refused and the player stays. */
@RunWith(RobolectricTestRunner.class)
public class WalkTest {

    @Test
    public void tapWalksAroundWalls() throws Exception {
        final Device d = Play.enterWorld();
        Play.tapTile(d, 14, 8);
        // The wait is long because the walk around the wall takes many frames.
        d.waitFor(() -> Play.playerAt(14, 8), 20000);
        d.pump(1000);
        final int x = Culler.player.posX;
        Play.tapTile(d, 12, 8);
        d.waitFor(() -> "好象走不到的样子哦!".equals(ShadowToast.getTextOfLatestToast()), 3000);
        d.pump(500);
        // The pixel x must be unchanged, not just the tile, so the player took no step at all.
        assertTrue(x == Culler.player.posX && Play.playerAt(14, 8));
    }
}
