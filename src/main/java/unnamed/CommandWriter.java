/*
 * Carries both directions of the text protocol. send and sendId write an opcode byte and its
 * payload into the connection's buffer and call advance, and do nothing while the connection is
 * not enabled. receive loads each incoming frame into the shared Culler.packetReader, reads the
 * first byte as the opcode and hands off to process. process reads the rest of the frame and
 * updates the map, the units, the forms, the minimap and the battle. A battle is begun, its rounds
 * are read and its end is flagged by three separate frames.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * The command layer: queues the client's messages on the connection and hands each message the server
 * sends to the reader or sink it is meant for. Runs on the GameView loop thread.
 */
public final class CommandWriter {

    // client -> server
    public static final int OUT_TEXT = 0x01;
    /**
     * Outbound frame: the opcode byte, then the unit id as a long.
     */
    public static final int OUT_ID = 0x02;
    public static final int OUT_MOVE = 0x21;
    public static final int OUT_ACTION = 0x3a;

    // server -> client
    public static final int IN_WELCOME = 0x01;
    /**
     * Inbound opcodes are numbered apart from outbound ones, so 0x01 and 0x02 mean different
     * things in each direction.
     */
    public static final int IN_PAGE = 0x02;
    public static final int IN_CLOSE_PAGES = 0x03;
    public static final int IN_PLAYER = 0x04;
    public static final int IN_MAP = 0x05;
    public static final int IN_UNIT_ADD = 0x06;
    public static final int IN_UNIT_MOVE = 0x07;
    public static final int IN_UNIT_DEL = 0x08;
    public static final int IN_CHAT = 0x09;
    public static final int IN_NOTICE = 0x0A;
    public static final int IN_SLOTS = 0x0B;
    public static final int IN_HINTS = 0x0C;
    public static final int IN_MARKER = 0x0D;
    public static final int IN_BATTLE_START = 0x0E;
    public static final int IN_ROUND = 0x0F;
    public static final int IN_BATTLE_END = 0x10;
    public static final int IN_NEWS = 0x11;
    public static final int IN_MAP_OBJECT = 35;

    /**
     * Queues a text command; dropped while the connection is not enabled.
     */
    public static void send(final String cmd) {
        final GameChannel c = GameLogic.connection;
        if (c.enabled) {
            // Both writes go into the buffer peekBuffer returns, and advance is called only after
            // both are done.
            final PacketBuffer b = c.peekBuffer();
            b.writeByte(OUT_TEXT);
            b.writeString(cmd);
            c.advance();
        }
    }

    /**
     * Queues the id of a unit the player touched.
     */
    public static void sendId(final long id) {
        final GameChannel c = GameLogic.connection;
        if (c.enabled) {
            final PacketBuffer b = c.peekBuffer();
            b.writeByte(OUT_ID);
            b.writeLong(id);
            c.advance();
        }
    }

    /**
     * Handles one received frame; nothing thrown here may reach the game loop.
     */
    public static void receive(final byte[] payload) {
        try {
            // The reader is shared and reused, so each frame replaces the last one's data and
            // resets the read position; process must finish reading before the next receive.
            final PacketBuffer r = Culler.packetReader;
            r.data = payload;
            r.reset();
            // Any incoming frame closes screen 1 if it is on top of the action stack, before the
            // frame is handled.
            if (GameView.peekAction() == 1) {
                GameView.popAction();
            }
            // Any opcode that process does not list falls to its default case and is ignored.
            process(r.readUnsignedByte(), r);
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    private static byte[] readBlob(final PacketBuffer r) {
        // Blob layout: a u8 flag where 1 means gzip and any other value means raw, an s32 length,
        // then the bytes. For example, flag 0 and length 3 return the 3 bytes as they are.
        final boolean gz = r.readUnsignedByte() == 1;
        final byte[] b = r.readBytes(r.readInt());
        try {
            return gz ? GzipInflater.gunzip(b) : b;
        } catch (final IOException e) {
            // A failed gunzip becomes an unchecked exception, which receive's catch prints.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finds the unit with this id on the map, or takes a new one from the free list and inserts it.
     */
    private static GameUnit readUnit(final long id, final int kind, final PacketBuffer r) {
        // A new unit gets its id before loadFrom and joins the tree only after it is loaded. A
        // known unit is reloaded in place and is not inserted a second time.
        GameUnit u = Culler.units.findNode(id);
        final boolean found = u != null;
        if (!found) {
            u = GameUnit.obtain();
            u.id = id;
        }
        u.loadFrom(r, kind);
        if (!found) {
            Culler.units.insert(u);
        }
        return u;
    }

    public static void process(final int op, final PacketBuffer r) {
        switch (op) {
            case IN_WELCOME:
                // Body: a u8 player id and a string name; the account is then saved from the top
                // form.
                Session.playerId = r.readUnsignedByte();
                Culler.playerName = r.readString();
                Session.connected = true;
                UserAccount.save(GameLogic.clock.getTopForm());
                break;
            case IN_PAGE: {
                final Form f = new Form(GameLogic.clock);
                // The blob is the form's markup; the account data is filled in before the form is
                // pushed on top.
                f.load(new ByteArrayInputStream(readBlob(r)), "form");
                UserAccount.fill(f);
                GameLogic.clock.showPopup(f);
                break;
            }
            case IN_CLOSE_PAGES:
                // popScreen closes screen 12 when the last form goes, so this loop empties the
                // whole stack.
                while (GameLogic.clock.getTopForm() != null) {
                    GameLogic.clock.popScreen();
                }
                break;
            case IN_PLAYER: {
                final long id = r.readLong();
                // The BattleUnit and the menu slots are created only on the first IN_PLAYER. Later
                // frames reload the same object as kind 4, and it is inserted only if the tree
                // lacks its id.
                if (Culler.player == null) {
                    Culler.player = new BattleUnit();
                    SkillSlot.initMenuSlots();
                }
                Culler.player.id = id;
                Culler.player.loadFrom(r, 4);
                if (Culler.units.findNode(id) == null) {
                    Culler.units.insert(Culler.player);
                }
                break;
            }
            case IN_MAP: {
                // clearState and the reinsert use Culler.player, so IN_PLAYER must come first. The
                // tree is then rebuilt with the player alone, and the action stack holds screen 8
                // alone.
                Culler.currentMap = r.readShort();
                final byte[] blob = readBlob(r);
                Culler.mapData = blob;
                Culler.clearState();
                Culler.units.clear();
                Culler.units.root = null;
                Culler.units.insert(Culler.player);
                Culler.current = new Culler.MapView();
                GameView.clearActions();
                GameView.pushAction((byte) 8, 0);
                TileMapRenderer.loadMap(blob, true);
                TileMapRenderer.refresh();
                // Centering runs after loadMap and refresh, so it uses the new map.
                TileMapRenderer.centerOn(Culler.player, true);
                break;
            }
            case IN_UNIT_ADD: {
                final long id = r.readLong();
                // Body: an s64 id, a u8 kind, then a body that loadFrom reads by kind.
                // IN_MAP_OBJECT uses the same path with kind fixed at 0x10.
                readUnit(id, r.readUnsignedByte(), r);
                break;
            }
            case IN_MAP_OBJECT:
                readUnit(r.readLong(), 0x10, r);
                break;
            case IN_UNIT_MOVE: {
                // Both coordinates are read even when the id is unknown, and in that case the move
                // is dropped.
                final GameUnit u = Culler.units.findNode(r.readLong());
                final int x = r.readShort();
                final int y = r.readShort();
                if (u != null) {
                    u.setDestination(x, y);
                }
                break;
            }
            case IN_UNIT_DEL: {
                final long id = r.readLong();
                // The unit and any minimap marker with the same id are both removed.
                Culler.units.removeNode(id);
                Minimap.removeMarker(id);
                break;
            }
            case IN_CHAT: {
                final int type = r.readByte();
                ChatOverlay.addMessage(r.readString(), type);
                break;
            }
            case IN_NOTICE:
                Culler.showMessage(r.readString());
                break;
            case IN_SLOTS:
                SkillSlot.readSlots(r);
                break;
            case IN_BATTLE_START: {
                Board.begin();
                // Board.begin must run before place, which writes into the waypoints and tiles
                // that begin allocates. Each entry is an s64 id, then u8 col, row, hp and mp.
                final int n = r.readUnsignedByte();
                for (int i = 0; i < n; i++) {
                    final GameUnit u = Board.findUnit(r.readLong());
                    final int col = r.readUnsignedByte();
                    final int row = r.readUnsignedByte();
                    final int hp = r.readUnsignedByte();
                    Board.place(u, col, row, hp, r.readUnsignedByte());
                }
                // Screen 13 is pushed only after every participant is placed.
                GameView.pushAction((byte) 13, 0);
                break;
            }
            case IN_ROUND:
                // Each round frame replaces the node GameLogic.battle plays.
                GameLogic.battle = Board.readRound(r);
                break;
            case IN_BATTLE_END:
                // screen 13 closes once the round on show is over (GameLogic.updateScreen13)
                Board.ending = true;
                break;
            case IN_NEWS:
                // memo 1, tasks 2, bags 4: their HUD buttons blink until opened
                Culler.setNews(r.readUnsignedByte(), true);
                break;
            case IN_HINTS: {
                // Body: a u8 count, then that many strings, which replace all the hint texts.
                final String[] hints = new String[r.readUnsignedByte()];
                for (int i = 0; i < hints.length; i++) {
                    hints[i] = r.readString();
                }
                Culler.hintTexts = hints;
                break;
            }
            case IN_MARKER: {
                final long id = r.readLong();
                // A marker is reused by id or created. Body: s8 kind, s32 color, then s16 tile x
                // and y.
                Sprite s = Minimap.findMarker(id);
                if (s == null) {
                    s = new Sprite();
                    s.id = id;
                    Minimap.addMarker(s);
                }
                s.kind = r.readByte();
                s.color = r.readInt();
                final int x = r.readShort();
                s.setTilePosition(x, r.readShort());
                break;
            }
            default:
                break;
        }
    }
}
