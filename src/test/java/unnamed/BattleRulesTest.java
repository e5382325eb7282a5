/*
 * Checks battle rules directly on static state, with no server: MessageData decoding from a
 * PacketBuffer, GameUnit movement, pop-up queue ticking through Board.tickEffects, the StateNode
 * step order and SkillSlot cooldown counting. The tests share static fields such as Board.tiles,
 * BattleUnit.cells and SkillSlot.pageIndex, so each one clears what it placed or rebuilds the
 * skill bar with freshSlots first. Cooldowns are read through reflection on the declared field.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The battle's rules on their own: order types, the pop-up ticker, the round order, cooldowns. */
@RunWith(RobolectricTestRunner.class)
public class BattleRulesTest {

    @Test
    public void ordersReadTheirOwnFields() {
        // The unit gets id 7 and a tile, so records that start with id 7 resolve to it; the record
        // with id 8 matches no tile and leaves unit null, as the last checks show.
        final GameUnit u = new GameUnit();
        u.id = 7;
        Board.tiles[1][2] = u;
        final PacketBuffer b = new PacketBuffer(256);
        // Each record is a long unit id, a type byte, then fields chosen by the type: types 0 and
        // 1 carry a byte, an int and a byte; type 2 one byte; type 3 two bytes and a short; type 4
        // a string; type 5 one byte, with three more only when it is not -1; type 6 a long; type 7
        // nothing.
        b.writeLong(7).writeByte(0).writeByte(3).writeInt(-20).writeByte(18);
        b.writeLong(7).writeByte(1).writeByte(0).writeInt(-10).writeByte(19);
        b.writeLong(7).writeByte(2).writeByte(1);
        b.writeLong(7).writeByte(3).writeByte(0).writeByte(5).writeShort(300);
        b.writeLong(7).writeByte(4).writeString("防御");
        b.writeLong(7).writeByte(5).writeByte(-1);
        b.writeLong(7).writeByte(5).writeByte(2).writeByte(1).writeShort(9);
        b.writeLong(7).writeByte(6).writeLong(123456789L);
        b.writeLong(8).writeByte(7);
        // Sentinel byte: reading 0x55 back after the last record shows that each decoder consumed
        // exactly the bytes its type wrote.
        b.writeByte(0x55);
        b.reset();
        final MessageData hp = new MessageData(b);
        assertSame(u, hp.unit);
        assertArrayEquals(new int[] { 0, 3, -20, 18 }, new int[] { hp.typeId, hp.arg1, hp.arg2, hp.arg3 });
        final MessageData mp = new MessageData(b);
        assertArrayEquals(new int[] { 1, 0, -10, 19 }, new int[] { mp.typeId, mp.arg1, mp.arg2, mp.arg3 });
        final MessageData fall = new MessageData(b);
        assertArrayEquals(new int[] { 2, 1 }, new int[] { fall.typeId, fall.arg1 });
        final MessageData tag = new MessageData(b);
        assertArrayEquals(new int[] { 3, 0, 5, 300 }, new int[] { tag.typeId, tag.arg1, tag.arg2, tag.arg3 });
        assertEquals("防御", new MessageData(b).text);
        final MessageData hide = new MessageData(b);
        // For type 5 with a first value of -1 nothing more is read, so the other two fields stay
        // zero.
        assertArrayEquals(new int[] { 5, -1, 0, 0 }, new int[] { hide.typeId, hide.arg1, hide.arg2, hide.arg3 });
        final MessageData show = new MessageData(b);
        assertArrayEquals(new int[] { 5, 2, 1, 9 }, new int[] { show.typeId, show.arg1, show.arg2, show.arg3 });
        assertEquals(123456789L, new MessageData(b).timestamp);
        final MessageData other = new MessageData(b);
        assertEquals(7, other.typeId);
        assertNull(other.unit);
        assertEquals(0x55, b.readUnsignedByte());
        // The board is static and shared with other tests, so the tile is emptied again.
        Board.tiles[1][2] = null;
    }

    @Test
    public void unitsWalkToThePointAndNoFurther() {
        final GameUnit u = new GameUnit();
        u.posX = 100;
        u.posY = 100;
        // A target equal to the position leaves it unchanged; a target 3 and 1 away with a step of
        // 10 ends exactly on it and does not overshoot.
        u.moveTowards(100, 100, 5);
        assertArrayEquals(new int[] { 100, 100 }, new int[] { u.posX, u.posY });
        u.moveTowards(103, 101, 10);
        assertArrayEquals(new int[] { 103, 101 }, new int[] { u.posX, u.posY });
    }

    @Test
    public void popUpWaitsThenRisesAndFades() {
        final GameUnit u = new GameUnit();
        Board.tiles[0][0] = u;
        // a hit of 20 shown on the left side (kind 1), two ticks late
        u.queueAction(-20, 0, 0, 1, -1);
        final int[] a = u.actionQueue[0];
        // The first three entries are the moving values, a[6] the delay counter that starts at -1.
        assertArrayEquals(new int[] { 10, -25, -70, -20, 0, 1, -1, 1, -9 }, java.util.Arrays.copyOf(a, 9));
        // Ticks 1 and 2 only raise a[6] from -1 to 1; from tick 3 the first value drops by 1, the
        // second rises by 1 and the third drops by 9 per tick, all stopping once the first reaches
        // 0, so ten moving ticks take 10, -25, -70 to 0, -15, -160 and the extra ticks change
        // nothing.
        Board.tickEffects();
        Board.tickEffects();
        assertArrayEquals(new int[] { 10, -25, -70 }, java.util.Arrays.copyOf(a, 3));
        assertEquals(1, a[6]);
        Board.tickEffects();
        assertArrayEquals(new int[] { 9, -24, -79 }, java.util.Arrays.copyOf(a, 3));
        for (int i = 0; i < 20; i++) {
            Board.tickEffects();
        }
        assertArrayEquals(new int[] { 0, -15, -160 }, java.util.Arrays.copyOf(a, 3));
        Board.tiles[0][0] = null;
    }

    /** The skill bar's slots as BattleUnit makes them, without a player. */
    static void freshSlots() {
        // Fourteen cells for two pages of seven, each built with its index modulo 7 so both pages
        // use positions 0 to 6, plus seven more in slotsB.
        BattleUnit.cells = new SkillSlot[14];
        BattleUnit.slotsB = new SkillSlot[7];
        for (int i = 0; i < 14; i++) {
            BattleUnit.cells[i] = new SkillSlot(i % 7, 0);
        }
        for (int i = 0; i < 7; i++) {
            BattleUnit.slotsB[i] = new SkillSlot(i, 0);
        }
    }

    @Test
    public void stepsPlayInOrder() {
        freshSlots();
        Board.begin();
        final StateNode b = new StateNode();
        b.steps = new UnitController[3];
        for (int i = 0; i < 3; i++) {
            // no actor: a step that ends as soon as it starts, without handing over
            b.steps[i] = new UnitController(b);
            b.steps[i].anchor = new GameUnit();
        }
        // With index 0, transitionTo(1) starts the first step; a step with no actor ends at once,
        // so its state already reads 3.
        b.index = 0;
        b.transitionTo(1);
        assertArrayEquals(new int[] { 3, 0, 0 }, states(b));
        // The first two calls each start one more step; the third still returns 1 with all three
        // done, and only the call after it returns 2, which then repeats.
        assertEquals(1, b.evaluate());
        assertArrayEquals(new int[] { 3, 3, 0 }, states(b));
        assertEquals(1, b.evaluate());
        assertArrayEquals(new int[] { 3, 3, 3 }, states(b));
        assertEquals(1, b.evaluate());
        assertEquals(2, b.evaluate());
        assertEquals(2, b.evaluate());
    }

    /**
     * Collects each step's state in step order, for comparing with an expected array.
     */
    static int[] states(final StateNode b) {
        final int[] s = new int[b.steps.length];
        for (int i = 0; i < s.length; i++) {
            s[i] = b.steps[i].state;
        }
        return s;
    }

    /**
     * Reads the short field named cooldown through reflection, with setAccessible so the access
     * check does not stop it; throws if no such field is declared.
     */
    static int cooldown(final SkillSlot s) throws Exception {
        final java.lang.reflect.Field f = SkillSlot.class.getDeclaredField("cooldown");
        f.setAccessible(true);
        return f.getShort(s);
    }

    @Test
    public void cooldownsCountRoundsOfTheShownPage() throws Exception {
        freshSlots();
        SkillSlot.pageIndex = 0;
        // skill 2 on page 1 and page 2, item 2 beside it
        final PacketBuffer b = new PacketBuffer(64);
        // Slot numbers 6, 12 and 7 in the records land in cells 1, 7 and 2, five lower, as the
        // lookups below show.
        b.writeByte(0).writeByte(3);
        b.writeByte(0).writeByte(6).writeByte(1).writeInt(2);
        b.writeByte(0).writeByte(12).writeByte(1).writeInt(2);
        b.writeByte(1).writeByte(7).writeByte(100).writeInt(2);
        b.reset();
        SkillSlot.readSlots(b);
        final SkillSlot first = BattleUnit.cells[1];
        final SkillSlot second = BattleUnit.cells[7];
        final SkillSlot item = BattleUnit.cells[2];
        // Every cell holding skill 2 gets 3 rounds on both pages, while the item that also carries
        // 2 keeps 0.
        SkillSlot.applyCooldownPage(2, 3);
        assertEquals(3, cooldown(first));
        assertEquals(3, cooldown(second));
        assertEquals(0, cooldown(item));
        // A tick lowers only the page shown by pageIndex: page 0 covers cells 0 to 6, page 1 cells
        // 7 to 13, so cell 1 drops here and cell 7 waits until page 1 is shown.
        SkillSlot.tickCooldowns();
        assertEquals(2, cooldown(first));
        assertEquals(3, cooldown(second));
        SkillSlot.pageIndex = 1;
        SkillSlot.tickCooldowns();
        assertEquals(2, cooldown(first));
        assertEquals(2, cooldown(second));
        SkillSlot.pageIndex = 0;
        // Three ticks on cell 1 go 2, 1, 0 and then stay at 0 rather than going negative.
        SkillSlot.tickCooldowns();
        SkillSlot.tickCooldowns();
        SkillSlot.tickCooldowns();
        assertEquals(0, cooldown(first));
        SkillSlot.applyCooldownPage(2, 2);
        // Board.begin clears the cooldowns just set on both pages.
        Board.begin();
        assertEquals(0, cooldown(first));
        assertEquals(0, cooldown(second));
    }
}
