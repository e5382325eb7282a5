/*
 * The game server stand-in's world (see GameServer): its maps, units, portals and battles, and its
 * answers to the player's moves and touches.
 */
package stubs;

import java.io.ByteArrayOutputStream;

public final class Maps {

    public static final int NPC = 1001, PORTAL = 1002, TRIGGER = 1003, PORTAL_BACK = 1004, MONSTER = 2001, PLAYER_BASE = 10000;
    // sprite types: the placeholder archive colours them by type % 6
    public static final int T_PLAYER = 0, T_NPC = 1, T_MONSTER = 2, T_PORTAL = 3, T_TRIGGER = 4, T_OTHER = 5;
    // tiles: sheet mi0 holds 0 grass, 1 dirt, 2 wall, 3 water; sheet mi1 holds 4 floor, 5 stone, 6 tree, 7 lava
    static final int WALK = 1, BLOCK = 0;

    /** Pixel position of a tile's centre, as GameUnit places units. */
    public static int px(final int tile) {
        return (tile << 4) + 8;
    }

    public static int py(final int tile) {
        return (tile << 4) + 12;
    }

    /** A unit record R(m) (GameUnit.loadFrom). */
    static GameServer.Msg record(final GameServer.Msg m, final int kind, final int type, final String label, final int tx,
            final int ty, final int speed, final int wm) {
        m.u8(type).str(label).s16(px(tx)).s16(py(ty)).u8(speed).u8(wm);
        if ((kind & 4) != 0) {
            m.u8(12).s32(0);
        }
        return m;
    }

    /** Map 1: grass inside a wall, a wall block to walk around, water; raw. */
    public static byte[] map1() {
        final int w = 30, h = 20;
        final byte[][] cell = new byte[w * h][];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // the outer wall, an inner wall to walk around, and a walled-in pocket at 18,3
                final boolean pocket = x >= 17 && x <= 19 && y >= 2 && y <= 4 && !(x == 18 && y == 3);
                final boolean wall = x == 0 || y == 0 || x == w - 1 || y == h - 1 || (x == 12 && y >= 3 && y <= 12) || pocket;
                final boolean water = x >= 22 && x <= 24 && y >= 14 && y <= 17;
                final int ground = wall ? 2 : water ? 3 : (x + y) % 7 == 0 ? 1 : 0;
                cell[y * w + x] = new byte[] { (byte) ground, (byte) 255, (byte) ((wall || water ? BLOCK : WALK) << 4) };
            }
        }
        final GameServer.Msg objects = new GameServer.Msg(MAP_OBJECT_OP);
        mapObject(objects, NPC, T_NPC, "土地公", 8, 6, 0, 0);
        mapObject(objects, PORTAL, T_PORTAL, "传送门", 26, 10, 1, 1);
        mapObject(objects, TRIGGER, T_TRIGGER, "机关", 16, 15, 2, 3);
        return blob(w, h, cell, new int[] { 0 }, 3, objects);
    }

    /** Map 2: stone floor with a lava pool and a portal back; sent gzip-compressed. */
    public static byte[] map2() {
        final int w = 20, h = 15;
        final byte[][] cell = new byte[w * h][];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                final boolean wall = x == 0 || y == 0 || x == w - 1 || y == h - 1;
                final boolean lava = x >= 8 && x <= 10 && y >= 6 && y <= 8;
                final int ground = wall ? 6 : lava ? 7 : (x + y) % 5 == 0 ? 5 : 4;
                cell[y * w + x] = new byte[] { (byte) ground, (byte) 255, (byte) ((wall || lava ? BLOCK : WALK) << 4) };
            }
        }
        final GameServer.Msg objects = new GameServer.Msg(MAP_OBJECT_OP);
        mapObject(objects, PORTAL_BACK, T_PORTAL, "回花果山", 3, 3, 1, 1);
        return blob(w, h, cell, new int[] { 0, 1 }, 1, objects);
    }

    static final int MAP_OBJECT_OP = GameServer.MAP_OBJECT;

    /** One embedded MAP_OBJECT record without its opcode: s64 id, R(0x10). */
    static void mapObject(final GameServer.Msg m, final long id, final int type, final String label, final int tx,
            final int ty, final int hint, final int subKind) {
        record(m.s64(id), 0x10, type, label, tx, ty, 0, hint).u8(subKind);
    }

    /** The map blob (TileMapRenderer.loadMap); objects holds the embedded records after an opcode byte. */
    static byte[] blob(final int w, final int h, final byte[][] cells, final int[] sheets, final int count,
            final GameServer.Msg objects) {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(16);
        b.write(16);
        b.write(w);
        b.write(h);
        b.write(2);
        for (final byte[] c : cells) {
            b.write(c, 0, 3);
        }
        b.write(sheets.length);
        for (int i = 0; i < sheets.length; i++) {
            b.write(16);
        }
        for (final int id : sheets) {
            b.write(id);
        }
        b.write(0); // no sprite types to preload
        b.write(0); // misc
        b.write(count);
        final byte[] o = objects.done();
        b.write(o, 1, o.length - 1);
        return b.toByteArray();
    }

    static void send(final GameServer.Session s, final GameServer.Msg m) {
        s.send(m.done());
    }

    /** After the character choice: the player enters the first map. */
    static void enter(final GameServer.Session s) {
        send(s, new GameServer.Msg(GameServer.HINTS).u8(4).str("有什么事吗?").str("点我可以传送哦").str("小心机关")
                .str("..."));
        goTo(s, 1);
        send(s, new GameServer.Msg(GameServer.NEWS).u8(1 | 2 | 4));
        send(s, new GameServer.Msg(GameServer.CHAT).u8(7).str("系统:欢迎来到花果山"));
        send(s, new GameServer.Msg(GameServer.CHAT).u8(5).str("[世界]悟空:有人组队吗?"));
        send(s, new GameServer.Msg(GameServer.CHAT).u8(1).str("八戒对你说:师兄等等我"));
    }

    /** Sends the player, standing at the map's entry, then the map and its units. */
    public static void goTo(final GameServer.Session s, final int map) {
        final boolean back = s.map == 2;
        s.map = map;
        send(s, record(new GameServer.Msg(GameServer.PLAYER).s64(s.id()), 4, T_PLAYER, "0```" + s.name,
                map == 2 ? 15 : back ? 22 : 5, map == 2 ? 10 : back ? 8 : 5, 0x80, 0));
        if (map == 1) {
            send(s, new GameServer.Msg(GameServer.MAP).s16(1).blob(map1(), false));
            send(s, record(new GameServer.Msg(GameServer.UNIT_ADD).s64(MONSTER).u8(8), 8, T_MONSTER, "小妖", 20, 5, 0x10, 0));
            send(s, new GameServer.Msg(GameServer.MARKER).s64(NPC).u8(1).s32(0x00FF00).s16(px(8)).s16(py(6)));
            send(s, new GameServer.Msg(GameServer.MARKER).s64(PORTAL).u8(6).s32(0xAA00FF).s16(px(26)).s16(py(10)));
        } else {
            send(s, new GameServer.Msg(GameServer.MAP).s16(2).blob(map2(), true));
        }
        for (final GameServer.Session o : s.server.sessions()) {
            if (o != s && o.map == map) {
                send(s, record(new GameServer.Msg(GameServer.UNIT_ADD).s64(o.id()).u8(4), 4, T_OTHER,
                        "0```" + o.name, 5, 6, 0x21, 0));
                send(o, record(new GameServer.Msg(GameServer.UNIT_ADD).s64(s.id()).u8(4), 4, T_OTHER,
                        "0```" + s.name, 5, 5, 0x21, 0));
            }
        }
    }

    /** The answers to the HUD buttons, the key shortcuts and the system menu: a page or a notice. */
    static final java.util.Map<String, String> HUD = new java.util.HashMap<>();

    static {
        HUD.put("pk:1", "开始自动挂机");
        HUD.put("pk:2", "停止自动挂机");
        HUD.put("setTeamStatus", "你还没有队伍");
        HUD.put("setFollow", "开始跟随队长");
        HUD.put("vm:memo", "<form nm=\"memo\" tl=\"备忘录\">去土地公处打听消息<br/>去水帘洞看看</form>");
        HUD.put("vm:bags", "<form nm=\"bags\" tl=\"背包\">金创药 x3<br/>回城符 x1<br/>银两 120</form>");
        HUD.put("vm:taskList", "<form nm=\"tasks\" tl=\"任务\">初入花果山: 与土地公交谈</form>");
        HUD.put("QuickItem", "<form nm=\"quick\" tl=\"快捷物品\"><a cmd=\"send:use:1\">金创药</a></form>");
        HUD.put("send:use:1", "使用了金创药");
        HUD.put("vm:allAroundPlayer", "<form nm=\"around\" tl=\"周围\">土地公<br/>传送门<br/>小妖</form>");
        HUD.put("send:help", "<form nm=\"help\" tl=\"游戏帮助\">点地面行走，点人物交谈。</form>");
        HUD.put("send:online", "在线人数: 1");
    }

    /** A text command that is not a page's. */
    static void command(final GameServer.Session s, final String cmd) {
        if (Battles.command(s, cmd)) {
            return;
        }
        final String answer = HUD.get(cmd);
        if (answer != null) {
            s.send(answer.startsWith("<") ? World.page(answer) : World.notice(answer));
        } else if (cmd.startsWith("send:npc:")) {
            send(s, new GameServer.Msg(GameServer.CLOSE_PAGES));
            if (cmd.equals("send:npc:ask")) {
                s.send(World.notice("往东走有传送门，可去水帘洞"));
            }
        }
    }

    static final String NPC_TALK = "<form nm=\"npc\" tl=\"土地公\">大圣，有何吩咐?<br/><a cmd=\"send:npc:ask\">打听消息</a>"
            + "<br/><a cmd=\"send:npc:bye\">告辞</a></form>";

    /** The player touched the unit with this id: an NPC talks, a portal leads to the other map, a trigger fires. */
    static void touched(final GameServer.Session s, final long id) {
        if (id == NPC) {
            s.send(World.page(NPC_TALK));
        } else if (id == PORTAL) {
            goTo(s, 2);
        } else if (id == PORTAL_BACK) {
            goTo(s, 1);
        } else if (id == TRIGGER) {
            s.send(World.notice("你触动了机关!"));
        }
    }

    /** The player reported a position: other clients on the map see the player walk there. */
    static void moved(final GameServer.Session s, final int x, final int y) {
        Battles.moved(s, x, y);
        for (final GameServer.Session o : s.server.sessions()) {
            if (o != s && o.map == s.map) {
                send(o, new GameServer.Msg(GameServer.UNIT_MOVE).s64(s.id()).s16(x).s16(y));
            }
        }
    }
}
