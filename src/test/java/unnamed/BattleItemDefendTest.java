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
 * An item is chosen for the player by default and plays as an item action: the heal pops up and
 * the HP bar rises; defending plays as its own action (the "防御" text) and halves the monster's hit.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleItemDefendTest {

    /** Whether a floating text with this content is on show (Board.drawText). */
    static boolean floating(final String s) throws Exception {
        // Board keeps texts and textState private and static, so they are read by reflection.
        final java.lang.reflect.Field texts = Board.class.getDeclaredField("texts");
        final java.lang.reflect.Field state = Board.class.getDeclaredField("textState");
        texts.setAccessible(true);
        state.setAccessible(true);
        final String[] t = (String[]) texts.get(null);
        final int[][] st = (int[][]) state.get(null);
        for (int i = 0; i < t.length; i++) {
            // A slot counts only while textState[i][3] is above zero.
            if (s.equals(t[i]) && st[i][3] > 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void itemAndDefend() throws Exception {
        final Device d = BattlePlay.meetMonster();
        final BattleUnit p = Culler.player;
        final GameUnit m = BattlePlay.monster();
        BattlePlay.act(d, 0, m);
        // The monster's answer to the first attack left the player's bar at 15 of 24.
        assertEquals(15, BattlePlay.hp(p));
        final int homeX = p.posX;
        BattlePlay.tapSlot(d, 3);
        d.waitFor(() -> Board.subPhase == 4, 3000);
        // The item cell picks the player as target by default, so key 23 confirms it.
        assertSame(p, BattleUnit.chosenTarget);
        d.key(23);
        d.waitFor(() -> BattlePlay.count("text item:101:" + p.id) == 1, 3000);
        d.waitFor(() -> BattleRoundTest.popup(p, 30) != null, 5000);
        assertEquals(4, BattleRoundTest.popup(p, 30)[5]);
        d.waitFor(() -> BattlePlay.hp(p) == 22, 3000);
        // The item action plays at the home cell; the player never walks.
        assertEquals(homeX, p.posX);
        BattlePlay.waitCommand(d);
        // The monster's answer takes the bar from 22 to 14.
        assertEquals(14, BattlePlay.hp(p));
        BattlePlay.tapSlot(d, 2);
        d.waitFor(() -> Board.subPhase == 4, 3000);
        BattlePlay.tapUnit(d, p);
        d.waitFor(() -> BattlePlay.count("text skill:3:" + p.id) == 1, 3000);
        d.waitFor(() -> {
            try {
                return floating("防御");
            } catch (final Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5000);
        // The defended hit pops as -17, against the -35 the same answer pops undefended.
        d.waitFor(() -> BattleRoundTest.popup(p, -17) != null, 5000);
        BattlePlay.waitCommand(d);
        // The halved hit takes the bar from 14 to 10.
        assertEquals(10, BattlePlay.hp(p));
        // Defending deals nothing: the monster's bar is still 18 from the first round's hit.
        assertTrue(BattlePlay.hp(m) == 18);
    }
}
