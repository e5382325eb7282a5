package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.Maps;

/**
 * The portrait left of the skill bar switches its page; a skill on cooldown is refused with
 * "CD未冷却" until the rounds it blocks have been played.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleCooldownTest {

    /** Presses the bar's cell i and expects the cooldown notice, no target choice and nothing sent. */
    static void refused(final Device d, final int i) {
        // Counts are taken before the tap so the checks below see only what this tap causes.
        final int toasts = ShadowToast.shownToastCount();
        final long sent = Play.received().size();
        BattlePlay.tapSlot(d, i);
        d.waitFor(() -> ShadowToast.shownToastCount() > toasts, 3000);
        assertEquals("CD未冷却", ShadowToast.getTextOfLatestToast());
        // Half a second after the toast gives a late target choice or send time to show before the
        // checks.
        d.pump(500);
        assertEquals(0, Board.subPhase);
        assertEquals(sent, Play.received().size());
    }

    @Test
    public void pagesAndCooldowns() throws Exception {
        final Device d = BattlePlay.meetMonster();
        final GameUnit m = BattlePlay.monster();
        final BattleUnit p = Culler.player;
        BattlePlay.tapPortrait(d);
        // The portrait flips pageIndex from 0 to 1, where cell 0 holds skill 4.
        assertEquals(1, SkillSlot.pageIndex);
        BattlePlay.act(d, 0, m);
        assertEquals(1, BattlePlay.count("text skill:4:" + Maps.MONSTER));
        BattlePlay.tapPortrait(d);
        assertEquals(0, SkillSlot.pageIndex);
        // skill 2 comes with a cooldown of 3 rounds, counted down at the end of each round
        BattlePlay.act(d, 1, m);
        assertEquals(1, BattlePlay.count("text skill:2:" + Maps.MONSTER));
        // Cooldown 3 from the round just played: it is 2 after that round ends and 1 after the
        // next, so both taps are refused.
        refused(d, 1);
        BattlePlay.act(d, 2, p);
        refused(d, 1);
        BattlePlay.act(d, 3, p);
        // The third round takes the cooldown to 0, so the tap opens the target choice again.
        BattlePlay.tapSlot(d, 1);
        d.waitFor(() -> Board.subPhase == 4, 3000);
        assertSame(m, BattleUnit.chosenTarget);
        // Key 4 leaves the choice: sub-phase back to 0 and skill 2 not sent a second time.
        d.key(4);
        assertEquals(0, Board.subPhase);
        assertEquals(1, BattlePlay.count("text skill:2:" + Maps.MONSTER));
    }
}
