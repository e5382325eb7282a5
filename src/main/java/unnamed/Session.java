package unnamed;

/**
 * The login state of the connection: whether the server has accepted the player, and under which id.
 */
public final class Session {

    public static boolean connected;
    public static int playerId;
    public static int pendingAction;
    public static int pendingTimer;
}
