/*
 * The game server stand-in's content (see GameServer): its pages, accounts and answers to what the
 * client sends. Plain rules only, enough for the client's jobs to run.
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class World {

    /** name -> password; a new name is registered by its first login. */
    static final Map<String, String> accounts = new HashMap<>();

    static {
        accounts.put("guest", "123456");
    }

    static byte[] page(final String xml) {
        final byte[] b = xml.getBytes(StandardCharsets.UTF_8);
        return new GameServer.Msg(GameServer.PAGE).blob(b, b.length > 600).done();
    }

    static byte[] notice(final String text) {
        return new GameServer.Msg(GameServer.NOTICE).str(text).done();
    }

    static final String LOGIN = "<form nm=\"login\" tl=\"登陆界面\">帐号:<i nm=\"name\" t=\"c\" w=\"200\"/><br/>"
            + "密码:<i nm=\"pwd\" t=\"p\" w=\"200\"/><br/><a cmd=\"send:login:{name}:{pwd}\">登录</a></form>";

    static final String SERVERS = "<form nm=\"servers\" tl=\"服务器列表\"><a cmd=\"send:server:1\">一区 花果山</a><br/>"
            + "<a cmd=\"send:server:2\">二区 水帘洞</a></form>";

    static final String ROLES = "<form nm=\"roles\" tl=\"选择人物\"><a cmd=\"send:role:%s\">%s</a></form>";

    /** On connect: a greeting and the login page. */
    static void welcome(final GameServer.Session s) {
        s.send(notice("欢迎来到游戏"));
        s.send(page(LOGIN));
    }

    /** Answers one client message; returns it as a line for the log. */
    static String handle(final GameServer.Session s, final GameServer.In in) throws IOException {
        final int op = in.u8();
        switch (op) {
            case GameServer.OUT_TEXT: {
                final String cmd = in.str();
                command(s, cmd);
                return "text " + cmd;
            }
            case GameServer.OUT_ID: {
                final long id = in.s64();
                Maps.touched(s, id);
                return "id " + id;
            }
            case GameServer.OUT_MOVE: {
                final int x = in.s16();
                final int y = in.s16();
                Maps.moved(s, x, y);
                return "move " + x + " " + y;
            }
            case GameServer.OUT_ACTION:
                return "action " + in.u8();
            default:
                return "op " + op;
        }
    }

    static void command(final GameServer.Session s, final String cmd) {
        final String[] f = cmd.split(":", -1);
        if (cmd.startsWith("send:login:") && f.length >= 4) {
            final String name = f[2];
            final String pwd = f[3];
            synchronized (accounts) {
                if (name.isEmpty() || pwd.isEmpty() || !pwd.equals(accounts.getOrDefault(name, pwd))) {
                    s.send(notice("帐号或密码错误"));
                    return;
                }
                accounts.put(name, pwd);
            }
            s.name = name;
            s.send(new GameServer.Msg(GameServer.WELCOME).u8(1).str(name).done());
            s.send(new GameServer.Msg(GameServer.CLOSE_PAGES).done());
            s.send(page(SERVERS));
        } else if (cmd.startsWith("send:server:")) {
            s.send(new GameServer.Msg(GameServer.CLOSE_PAGES).done());
            s.send(page(String.format(ROLES, s.name, s.name)));
        } else if (cmd.startsWith("send:role:")) {
            s.send(new GameServer.Msg(GameServer.CLOSE_PAGES).done());
            Maps.enter(s);
        } else {
            Maps.command(s, cmd);
        }
    }
}
