/*
 * Stand-in for the game's server: a small TCP server on this machine that speaks the client's wire
 * format (FORMATS.md) and answers from what the client sends. Not the real server; no real game
 * rules beyond what lets the client's jobs run. Start by itself with
 *   java -cp target/test-classes stubs.GameServer
 * (port from src/main/res/values/strings.xml), or in-process with GameServer.start(port).
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public final class GameServer implements Runnable {

    // the client's opcodes (CommandWriter)
    static final int OUT_TEXT = 0x01, OUT_ID = 0x02, OUT_MOVE = 0x21, OUT_ACTION = 0x3a;
    static final int WELCOME = 0x01, PAGE = 0x02, CLOSE_PAGES = 0x03, PLAYER = 0x04, MAP = 0x05, UNIT_ADD = 0x06,
            UNIT_MOVE = 0x07, UNIT_DEL = 0x08, CHAT = 0x09, NOTICE = 0x0A, SLOTS = 0x0B, HINTS = 0x0C, MARKER = 0x0D,
            BATTLE_START = 0x0E, ROUND = 0x0F, BATTLE_END = 0x10, NEWS = 0x11, MAP_OBJECT = 35;

    /** The port of the app's settings. */
    public static final int PORT = settingsPort();

    final ServerSocket socket;
    /** The channel key (Channel.id); the client sets 0 at connect. */
    final int key;
    final List<Session> sessions = new ArrayList<>();

    GameServer(final int port, final int key) throws IOException {
        this.socket = new ServerSocket();
        this.socket.setReuseAddress(true);
        this.socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.key = key;
    }

    public static GameServer start(final int port) throws IOException {
        final GameServer s = new GameServer(port, 0);
        final Thread t = new Thread(s, "game-server");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public static void main(final String[] args) throws IOException {
        System.out.println("game server stand-in on 127.0.0.1:" + PORT);
        new GameServer(PORT, 0).run();
    }

    static int settingsPort() {
        try {
            final String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
            final Matcher m = Pattern.compile("name=\"port\">(\\d+)<").matcher(xml);
            return m.find() ? Integer.parseInt(m.group(1)) : 7070;
        } catch (final IOException e) {
            return 7070;
        }
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                final Session s = new Session(this, socket.accept());
                synchronized (sessions) {
                    s.index = sessions.size();
                    sessions.add(s);
                }
                final Thread t = new Thread(s, "game-session");
                t.setDaemon(true);
                t.start();
            } catch (final IOException e) {
                // closed
            }
        }
    }

    public void close() throws IOException {
        socket.close();
        synchronized (sessions) {
            for (final Session s : sessions) {
                s.close();
            }
        }
    }

    public List<Session> sessions() {
        synchronized (sessions) {
            return new ArrayList<>(sessions);
        }
    }

    /** The newest connection, for tests. */
    public Session last() {
        synchronized (sessions) {
            return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
        }
    }

    // ---- frames ----

    /** Reads one client frame: the message (opcode first) without the counter, or null at the end. */
    public static byte[] readFrame(final InputStream in, final int k) throws IOException {
        final int c0 = in.read();
        final int c1 = in.read();
        if (c0 < 0 || c1 < 0) {
            return null;
        }
        final int len = (c0 << 8) | ((c1 ^ k ^ c0) & 0xFF);
        int prev = c1;
        final byte[] plain = new byte[len];
        for (int i = 0; i < len; i++) {
            final int c = in.read();
            if (c < 0) {
                return null;
            }
            plain[i] = (byte) (c ^ k ^ prev);
            prev = c;
        }
        final byte[] msg = new byte[len - 1];
        System.arraycopy(plain, 1, msg, 0, msg.length);
        return msg;
    }

    /** One server frame: 2-byte length and the payload, all xor the key. */
    public static byte[] frame(final byte[] payload, final int k) {
        final byte[] f = new byte[payload.length + 2];
        f[0] = (byte) ((payload.length >> 8) ^ k);
        f[1] = (byte) ((payload.length & 0xFF) ^ k);
        for (int i = 0; i < payload.length; i++) {
            f[i + 2] = (byte) (payload[i] ^ k);
        }
        return f;
    }

    /** A message under construction, in the client's PacketBuffer encoding. */
    static final class Msg {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Msg(final int op) {
            u8(op);
        }

        Msg u8(final int v) {
            try {
                out.writeByte(v);
            } catch (final IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Msg s16(final int v) {
            return u8(v >> 8).u8(v);
        }

        Msg s32(final int v) {
            return s16(v >> 16).s16(v);
        }

        Msg s64(final long v) {
            return s32((int) (v >> 32)).s32((int) v);
        }

        Msg str(final String s) {
            s16(s.length());
            for (int i = 0; i < s.length(); i++) {
                s16(s.charAt(i));
            }
            return this;
        }

        Msg bytes(final byte[] b) {
            bytes.write(b, 0, b.length);
            return this;
        }

        /** u8 gz, s32 n, n bytes (gzip-compressed when gz). */
        Msg blob(final byte[] b, final boolean gz) {
            final byte[] data = gz ? gzip(b) : b;
            return u8(gz ? 1 : 0).s32(data.length).bytes(data);
        }

        byte[] done() {
            return bytes.toByteArray();
        }
    }

    static byte[] gzip(final byte[] b) {
        try {
            final ByteArrayOutputStream o = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(o)) {
                z.write(b);
            }
            return o.toByteArray();
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the client's messages the way the client's PacketBuffer writes them. */
    static final class In {
        final DataInputStream in;

        In(final byte[] msg) {
            in = new DataInputStream(new java.io.ByteArrayInputStream(msg));
        }

        int u8() throws IOException {
            return in.readUnsignedByte();
        }

        int s16() throws IOException {
            return in.readShort();
        }

        long s64() throws IOException {
            return in.readLong();
        }

        String str() throws IOException {
            final int n = in.readUnsignedShort();
            final StringBuilder b = new StringBuilder(n);
            for (int i = 0; i < n; i++) {
                b.append(in.readChar());
            }
            return b.toString();
        }
    }

    /** One connected client. */
    public static final class Session implements Runnable {
        final GameServer server;
        final Socket socket;
        final OutputStream out;
        /** The account logged in on this connection. */
        String name = "";
        /** The connection's number, and the map its player is on. */
        int index, map;

        /** The id of this connection's player unit. */
        public long id() {
            return Maps.PLAYER_BASE + index;
        }
        /** What the client sent, as text lines, for tests: "text CMD", "id N", "move X Y", "action P". */
        public final List<String> received = new ArrayList<>();

        Session(final GameServer server, final Socket socket) throws IOException {
            this.server = server;
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public synchronized void send(final byte[] payload) {
            try {
                out.write(frame(payload, server.key));
                out.flush();
            } catch (final IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (final IOException e) {
                // already closed
            }
        }

        @Override
        public void run() {
            try {
                final InputStream in = socket.getInputStream();
                World.welcome(this);
                byte[] msg;
                while ((msg = readFrame(in, server.key)) != null) {
                    final String line = World.handle(this, new In(msg));
                    synchronized (received) {
                        received.add(line);
                    }
                }
            } catch (final IOException e) {
                // client gone
            }
            close();
        }

        /** What the client sent so far. */
        public List<String> received() {
            synchronized (received) {
                return new ArrayList<>(received);
            }
        }
    }
}
