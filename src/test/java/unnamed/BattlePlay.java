package unnamed;

import stubs.Device;
import stubs.Maps;

/** Test helper for battles: meeting the monster, the skill bar and targets as a user touches them. */
final class BattlePlay {

    /** Enters the world and walks onto the monster; returns in the first command phase. */
    static Device meetMonster() throws Exception {
        final Device d = Play.enterWorld();
        Play.tapTile(d, 20, 5);
        d.waitFor(() -> GameView.peekAction() == 13, 20000);
        waitCommand(d);
        return d;
    }

    /** Waits until no round plays and the bar takes commands. */
    static void waitCommand(final Device d) {
        // GameLogic.battle is null only while no round plays; phase 1 is the bar taking commands.
        d.waitFor(() -> GameView.peekAction() == 13 && GameLogic.battle == null && Board.phase == 1, 20000);
        d.pump(300);
    }

    static GameUnit monster() {
        return Board.findUnit(Maps.MONSTER);
    }

    /** Width of the HP bar (attribute 2, 0 to 24). */
    static int hp(final GameUnit u) {
        return PacketBuffer.byteAt(u.attrs, 2);
    }

    static int mp(final GameUnit u) {
        return PacketBuffer.byteAt(u.attrs, 3);
    }

    /** Taps cell i (0 to 6) of the skill bar. */
    static void tapSlot(final Device d, final int i) {
        // The bar is 7 cells of 50 px (350 px) centred on the screen; cell i's centre is 25 px
        // into it. With screenWidth 800 the bar starts at 225 and cell 0 is tapped at x 250.
        d.tap(((GameView.screenWidth - 350) >> 1) + i * 50 + 25, GameView.screenHeight - 20);
    }

    /** Taps the portrait left of the bar (page switch). */
    static void tapPortrait(final Device d) {
        // 14 px left of the bar's edge and 30 px above the bottom.
        d.tap(((GameView.screenWidth - 350) >> 1) - 14, GameView.screenHeight - 30);
    }

    static void tapUnit(final Device d, final GameUnit u) {
        // World position minus camera gives screen coordinates; the tap lands 12 px above the
        // unit's position.
        d.tap(u.posX - TileMapRenderer.cameraX, u.posY - 12 - TileMapRenderer.cameraY);
    }

    /** Chooses the bar's cell i, then the target, as a user does; returns once the round has played. */
    static void act(final Device d, final int i, final GameUnit target) {
        tapSlot(d, i);
        d.waitFor(() -> Board.subPhase == 4, 3000);
        tapUnit(d, target);
        // Phase 0 first shows the choice was taken.
        d.waitFor(() -> Board.phase == 0, 3000);
        // Leaving action 13 also ends the wait, so a round that ends the battle does not hang it.
        d.waitFor(() -> Board.phase == 1 || GameView.peekAction() != 13, 20000);
        d.pump(300);
    }

    /** Whether the player stands on the map where it met the monster (reports within a tile start a battle). */
    static boolean atMonster() {
        // 32 px either way of tile (20, 5).
        return Math.abs(Culler.player.posX - Maps.px(20)) <= 32 && Math.abs(Culler.player.posY - Maps.py(5)) <= 32;
    }

    static long count(final String line) {
        return Play.received().stream().filter(l -> l.equals(line)).count();
    }
}
