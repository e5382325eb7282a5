package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.Maps;

/**
 * Walking onto the monster starts a battle over the map: both sides stand at their home cells facing
 * each other, with full HP/MP bars, and the skill bar holds what the server sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleStartTest {

    @Test
    public void meetingTheMonsterStartsABattle() throws Exception {
        final Device d = Play.enterWorld();
        final GameUnit m = Culler.units.findNode(Maps.MONSTER);
        Play.tapTile(d, 20, 5);
        d.waitFor(() -> GameView.peekAction() == 13, 20000);
        // the position report that met the monster (within a tile of it)
        assertTrue(Play.received().stream().anyMatch(l -> l.startsWith("move ")
                && Math.abs(Integer.parseInt(l.split(" ")[1]) - Maps.px(20)) <= 16
                && Math.abs(Integer.parseInt(l.split(" ")[2]) - Maps.py(5)) <= 16));
        // Action 8 is still queued under 13, so the map goes on beneath the battle.
        assertTrue(GameView.hasAction((byte) 8));
        final BattleUnit p = Culler.player;
        // Player in cell [2][1], monster in [2][2]; each stands at Board's origin plus the first
        // waypoint of its cell.
        assertSame(p, Board.tiles[2][1]);
        assertSame(m, Board.tiles[2][2]);
        assertEquals(Board.originX + Board.waypoints[2][1][0][0], p.posX);
        assertEquals(Board.originY + Board.waypoints[2][1][0][1], p.posY);
        assertEquals(Board.originX + Board.waypoints[2][2][0][0], m.posX);
        // the left side faces right (mirrored), the right side left
        assertTrue((p.animation.flags & 2) != 0);
        assertTrue((m.animation.flags & 2) == 0);
        assertEquals(24, BattlePlay.hp(p));
        assertEquals(24, BattlePlay.mp(p));
        assertEquals(24, BattlePlay.hp(m));
        // Cell 0 holds skill 1, cell 3 item 101 (kind 1), and cell 7 (page 2, column 0) skill 4.
        assertEquals(1, BattleUnit.cells[0].skillId);
        assertEquals(101, BattleUnit.cells[3].skillId);
        assertEquals(1, BattleUnit.cells[3].kind);
        assertEquals(4, BattleUnit.cells[7].skillId);
        d.pump(1500);
        // the map goes on under the battle; the player's HP bar is drawn under it
        final int dx = p.posX - TileMapRenderer.cameraX;
        final int dy = p.posY - TileMapRenderer.cameraY;
        // A pixel 10 by 2 px inside the bar drawn from 12 px left of and 3 px below the player's
        // screen position.
        assertEquals(0xFD5F2F, d.pixel(dx - 12 + 10, dy + 3 + 2));
        // A pixel well off the units is not 0, so the map is still drawn there.
        assertNotEquals(0, d.pixel(dx + 60, dy + 40));
    }
}
