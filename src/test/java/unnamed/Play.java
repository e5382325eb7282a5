package unnamed;

import java.util.Arrays;

import stubs.Device;
import stubs.GameServer;

/** Test helper: the app and the server stand-in, and the way a user gets into the world. */
final class Play {

    static GameServer server;

    /** Starts both, logs in as guest and chooses the character; returns on the map. */
    static Device enterWorld() throws Exception {
        server = FormSteps.server();
        final Device d = Device.start();
        FormSteps.login(d, "guest", "123456");
        FormSteps.use(d, "send:server");
        FormSteps.page(d, "选择人物");
        FormSteps.use(d, "send:role");
        d.waitFor(() -> GameView.peekAction() == 8, 5000);
        // A second of frames runs after the map appears, so it is drawn before the test reads
        // pixels.
        d.pump(1000);
        return d;
    }

    /** Taps the map at the middle of a tile. */
    static void tapTile(final Device d, final int tx, final int ty) {
        // Tiles are 16 pixels wide. Tile 5 spans x 80 to 95, its centre is 88, and the camera
        // shifts that into screen pixels.
        d.tap((tx << 4) + 8 - TileMapRenderer.cameraX, (ty << 4) + 8 - TileMapRenderer.cameraY);
    }

    /** Taps a HUD menu slot, 0 to 6. */
    static void tapSlot(final Device d, final int i) {
        d.tap(BattleUnit.slotsA[i].posX + 25, BattleUnit.slotsA[i].posY + 25);
    }

    static boolean playerAt(final int tx, final int ty) {
        // Shifting by 4 divides by the 16-pixel tile, so any pixel inside the tile counts.
        return Culler.player.posX >> 4 == tx && Culler.player.posY >> 4 == ty;
    }

    /** What the client sent to the server stand-in so far. */
    static java.util.List<String> received() {
        // Index 0 is the first session in the list.
        return server.sessions().get(0).received();
    }

    /** The server stand-in sends this message to the newest client. */
    static void send(final PacketBuffer message) {
        // Only the bytes up to the buffer's position are sent, not the rest of its array.
        server.sessions().get(0).send(Arrays.copyOf(message.data, message.getPosition()));
    }

    static PacketBuffer message(final int op) {
        // Every message starts with its opcode byte.
        return new PacketBuffer(4096).writeByte(op);
    }
}
