package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.Maps;

/**
 * A skill and a target chosen on the bar are sent; the round plays: the actor walks to its target
 * (melee) or casts from home, the damage numbers pop and fade, the HP and MP bars drop, and the
 * monster answers.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleRoundTest {

    /** The live pop-up slot of the unit showing this value, or null. */
    static int[] popup(final GameUnit u, final int value) {
        // a[0] counts down to 0 as the pop-up fades, so a[0] > 0 is a live slot; a[3] is the value
        // shown.
        for (final int[] a : u.actionQueue) {
            if (a[0] > 0 && a[3] == value) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void roundPlaysTheChosenSkill() throws Exception {
        final Device d = BattlePlay.meetMonster();
        final BattleUnit p = Culler.player;
        final GameUnit m = BattlePlay.monster();
        final int homeX = p.posX;
        BattlePlay.tapSlot(d, 0);
        d.waitFor(() -> Board.subPhase == 4, 3000);
        // The monster is preselected, so the tap below only confirms it.
        assertSame(m, BattleUnit.chosenTarget);
        d.pump(200);
        BattlePlay.tapUnit(d, m);
        d.waitFor(() -> BattlePlay.count("text skill:1:" + Maps.MONSTER) == 1, 3000);
        // melee: the player walks up to the monster, the hit pops up, moves and fades
        d.waitFor(() -> p.posX > homeX + 100, 5000);
        d.waitFor(() -> popup(m, -20) != null, 5000);
        final int[] hit = popup(m, -20);
        assertEquals(1, hit[5]);
        final int y = hit[2];
        // hit is the queue's own array, so polling it sees the pop-up's y (a[2]) move.
        d.waitFor(() -> hit[2] != y, 2000);
        d.waitFor(() -> hit[0] == 0, 3000);
        // After the hit of 20 the monster's bar ends at 18.
        d.waitFor(() -> BattlePlay.hp(m) == 18, 3000);
        // the monster answers on the player
        d.waitFor(() -> popup(p, -35) != null, 5000);
        // The answer of 35 takes the player's bar from 24 to 15.
        d.waitFor(() -> BattlePlay.hp(p) == 15, 3000);
        BattlePlay.waitCommand(d);
        assertEquals(homeX, p.posX);
        // cast: from home, MP spent, the spell's hit on the monster
        BattlePlay.tapSlot(d, 1);
        d.waitFor(() -> Board.subPhase == 4, 3000);
        // Key 23 confirms the preselected monster.
        d.key(23);
        d.waitFor(() -> BattlePlay.count("text skill:2:" + Maps.MONSTER) == 1, 3000);
        int far = 0;
        d.waitFor(() -> GameLogic.battle != null, 5000);
        // The loop polls every 20 ms while the round plays. It keeps the farthest the player got
        // from home, and checks that MP is already spent whenever the spell's hit is showing.
        while (GameLogic.battle != null) {
            far = Math.max(far, Math.abs(p.posX - homeX));
            if (popup(m, -40) != null) {
                assertEquals(19, BattlePlay.mp(p));
            }
            d.pump(20);
        }
        // Zero distance: the cast never left the home cell.
        assertEquals(0, far);
        // The spell's hit of 40 takes the monster's bar from 18 to 6 and leaves MP at 19; the
        // monster's answer takes the player from 15 to 7.
        assertEquals(6, BattlePlay.hp(m));
        assertEquals(19, BattlePlay.mp(p));
        assertEquals(7, BattlePlay.hp(p));
        assertTrue(GameView.peekAction() == 13 && Board.phase == 1);
    }
}
