/*
 * The game server stand-in's world (see GameServer): its maps, units, portals and battles, and its
 * answers to the player's moves and touches.
 */
package stubs;

final class Maps {

    /** After the character choice: the player enters the first map. */
    static void enter(final GameServer.Session s) {
    }

    /** A text command that is not a page's. */
    static void command(final GameServer.Session s, final String cmd) {
    }

    /** The player touched the unit with this id. */
    static void touched(final GameServer.Session s, final long id) {
    }

    /** The player reported a position. */
    static void moved(final GameServer.Session s, final int x, final int y) {
    }
}
