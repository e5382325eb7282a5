package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.Maps;

/** NPC talk: next to the NPC its hint shows; a tap on it sends its id and the dialog form opens; a link answers. */
@RunWith(RobolectricTestRunner.class)
public class NpcTest {

    @Test
    public void talkToNpc() throws Exception {
        final Device d = Play.enterWorld();
        final GameUnit npc = Culler.units.findNode(Maps.NPC);
        Play.tapTile(d, 8, 6);
        // The player walks toward the NPC until it becomes the attack target and its hint box has
        // a width.
        d.waitFor(() -> BattleUnit.attackTarget == npc && npc.hintW > 0, 10000);
        // This taps the middle of the hint box, whose position and size the unit holds once drawn.
        d.tap(npc.hintX + npc.hintW / 2, npc.hintY + npc.hintH / 2);
        d.waitFor(() -> GameLogic.clock.getTopForm() != null, 3000);
        assertEquals("npc", GameLogic.clock.getTopForm().name);
        assertSame(npc, BattleUnit.attackTarget);
        // Exactly one line is expected, so the tap sends the NPC id once.
        assertEquals(1, Play.received().stream().filter(l -> l.equals("id " + Maps.NPC)).count());
        d.key(23);
        d.waitFor(() -> "往东走有传送门，可去水帘洞".equals(ShadowToast.getTextOfLatestToast()), 3000);
        d.waitFor(() -> GameView.peekAction() == 8, 3000);
    }
}
