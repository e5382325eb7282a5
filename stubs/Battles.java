/*
 * The game server stand-in's battles (see GameServer): the player meets the monster of map 1, each
 * command the player sends (skill or item and its target) is answered with a round computed from it
 * and the monster's answer, and the battle ends when one side is down.
 */
package stubs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class Battles {

    static final int PLAYER_HP = 100, PLAYER_MP = 50, MONSTER_HP = 80, MONSTER_HIT = 35;
    /** Battle cells (Board.tiles): both in the middle column, the player left, the monster right. */
    static final int COL = 2, PLAYER_ROW = 1, MONSTER_ROW = 2;
    /** Action modes of a step (UnitController.mode). */
    static final int MELEE = 0, CAST = 1, DEFEND = 3, ITEM = 4;

    /** A skill or item of the bar: what it does to its target's HP, its MP cost and cooldown. */
    static final class Skill {
        final int id, kind, slot, icon, mode, effect, hp, mp, cooldown;

        Skill(final int id, final int kind, final int slot, final int icon, final int mode, final int effect,
                final int hp, final int mp, final int cooldown) {
            this.id = id;
            this.kind = kind;
            this.slot = slot;
            this.icon = icon;
            this.mode = mode;
            this.effect = effect;
            this.hp = hp;
            this.mp = mp;
            this.cooldown = cooldown;
        }
    }

    /**
     * The bar (SkillSlot.readSlots: kind 0 skill, 1 item; slots 5-11 the first page, 12-18 the
     * second). A cooldown is counted down at the end of each round, so 3 blocks the next two.
     */
    static final Skill[] SKILLS = {
        new Skill(1, 0, 5, 0, MELEE, 1, -20, 0, 0), // 攻击
        new Skill(2, 0, 6, 1, CAST, 2, -40, 10, 3), // 火球
        new Skill(3, 0, 7, 2, DEFEND, 1, 0, 0, 0), // 防御
        new Skill(101, 1, 8, 100, ITEM, 1, 30, 0, 0), // 金创药
        new Skill(4, 0, 12, 3, CAST, 3, -25, 5, 0), // 雷击
    };

    static final class Fight {
        int hp = PLAYER_HP, mp = PLAYER_MP, monsterHp = MONSTER_HP;
    }

    /** Per connection: the fight on, whether the player stands at the monster, and the monster's fate. */
    static final class State {
        Fight fight;
        boolean near, beaten, corpse;
    }

    static final Map<GameServer.Session, State> states = new HashMap<>();

    static synchronized State state(final GameServer.Session s) {
        return states.computeIfAbsent(s, k -> new State());
    }

    /** A position report: walking up to the monster starts a battle; after a won one the monster is gone. */
    static void moved(final GameServer.Session s, final int x, final int y) {
        final State st = state(s);
        if (st.fight != null) {
            return;
        }
        if (st.corpse) {
            Maps.send(s, new GameServer.Msg(GameServer.UNIT_DEL).s64(Maps.MONSTER));
            st.corpse = false;
        }
        if (s.map != 1) {
            st.beaten = false;
        }
        final boolean near = s.map == 1 && !st.beaten && Math.abs(x - Maps.px(20)) <= 16
                && Math.abs(y - Maps.py(5)) <= 16;
        if (near && !st.near) {
            start(s, st);
        }
        st.near = near;
    }

    /** The 0x3a request (auto play reached a monster). */
    static void action(final GameServer.Session s) {
        final State st = state(s);
        if (st.fight == null && s.map == 1 && !st.beaten) {
            start(s, st);
        }
    }

    static void start(final GameServer.Session s, final State st) {
        st.fight = new Fight();
        st.near = true;
        Maps.send(s, new GameServer.Msg(GameServer.BATTLE_START).u8(2).s64(s.id()).u8(COL).u8(PLAYER_ROW).u8(24).u8(24)
                .s64(Maps.MONSTER).u8(COL).u8(MONSTER_ROW).u8(24).u8(0));
        final GameServer.Msg slots = new GameServer.Msg(GameServer.SLOTS).u8(0).u8(SKILLS.length);
        for (final Skill k : SKILLS) {
            slots.u8(k.kind).u8(k.slot).u8(k.icon).s32(k.id);
        }
        Maps.send(s, slots);
    }

    /** The orders of one step (MessageData), counted. */
    static final class Orders {
        final GameServer.Msg m = new GameServer.Msg(0);
        int count;

        /** Type 0: a hit (negative) or heal on the unit, with its new HP bar width. */
        Orders hp(final long id, final int value, final int bar) {
            m.s64(id).u8(0).u8(0).s32(value).u8(bar);
            count++;
            return this;
        }

        /** Type 1: MP spent, with the new MP bar width. */
        Orders mp(final long id, final int value, final int bar) {
            m.s64(id).u8(1).u8(0).s32(value).u8(bar);
            count++;
            return this;
        }

        /** Type 2, 1: the unit falls. */
        Orders fall(final long id) {
            m.s64(id).u8(2).u8(1);
            count++;
            return this;
        }
    }

    /** One STEP of a round (FORMATS ROUND): actor, target, mode, kind, tactic, level, frame, guard, offset, orders. */
    static void step(final GameServer.Msg round, final long actor, final long target, final int mode, final int level,
            final Orders o) {
        round.s64(actor).s64(target).u8(mode).u8(0).u8(mode == CAST ? 1 : 0).s32(level).s16(0).u8(0).u8(0).u8(o.count);
        final byte[] b = o.m.done();
        round.bytes(Arrays.copyOfRange(b, 1, b.length));
    }

    static int bar(final int value, final int max) {
        return Math.max(0, value) * 24 / max;
    }

    /**
     * "skill:ID:TARGET" or "item:ID:TARGET" (Board.sendChoice): the player's action on the chosen
     * target, then the monster's hit on the player (halved after defending); the battle ends when
     * one side is down. An unknown command wastes the player's turn.
     */
    static boolean command(final GameServer.Session s, final String cmd) {
        final String[] f = cmd.split(":");
        if (f.length != 3 || !f[0].equals("skill") && !f[0].equals("item")) {
            return false;
        }
        final State st = state(s);
        final Fight b = st.fight;
        if (b == null) {
            return true;
        }
        Skill k = null;
        for (final Skill e : SKILLS) {
            if (e.kind == (f[0].equals("item") ? 1 : 0) && String.valueOf(e.id).equals(f[1])) {
                k = e;
            }
        }
        final long player = s.id();
        final long target = f[2].equals(String.valueOf(Maps.MONSTER)) ? Maps.MONSTER : player;
        int steps = 0;
        final GameServer.Msg round = new GameServer.Msg(0);
        if (k != null) {
            final Orders o = new Orders();
            if (k.mp > 0) {
                b.mp = Math.max(0, b.mp - k.mp);
                o.mp(player, -k.mp, bar(b.mp, PLAYER_MP));
            }
            if (k.hp != 0 && target == Maps.MONSTER) {
                b.monsterHp = Math.min(MONSTER_HP, b.monsterHp + k.hp);
                o.hp(target, k.hp, bar(b.monsterHp, MONSTER_HP));
                if (b.monsterHp <= 0) {
                    o.fall(target);
                }
            } else if (k.hp != 0) {
                b.hp = Math.min(PLAYER_HP, b.hp + k.hp);
                o.hp(target, k.hp, bar(b.hp, PLAYER_HP));
                if (b.hp <= 0) {
                    o.fall(target);
                }
            }
            step(round, player, target, k.mode, k.effect, o);
            steps++;
        }
        if (b.monsterHp > 0 && b.hp > 0) {
            final int hit = k != null && k.mode == DEFEND ? MONSTER_HIT / 2 : MONSTER_HIT;
            b.hp -= hit;
            final Orders o = new Orders().hp(player, -hit, bar(b.hp, PLAYER_HP));
            if (b.hp <= 0) {
                o.fall(player);
            }
            step(round, Maps.MONSTER, player, MELEE, 1, o);
            steps++;
        }
        final byte[] r = round.done();
        final GameServer.Msg m = new GameServer.Msg(GameServer.ROUND).u8(steps).bytes(Arrays.copyOfRange(r, 1, r.length));
        if (k != null && k.cooldown > 0) {
            m.u8(1).s32(k.id).u8(k.cooldown);
        } else {
            m.u8(0);
        }
        Maps.send(s, m);
        if (b.monsterHp <= 0 || b.hp <= 0) {
            st.fight = null;
            Maps.send(s, new GameServer.Msg(GameServer.BATTLE_END));
            if (b.monsterHp <= 0) {
                st.beaten = true;
                st.corpse = true;
            } else {
                s.send(World.notice("你被小妖打败了"));
            }
        }
        return true;
    }
}
