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
            + "<a cmd=\"send:server:2\">二区 水帘洞</a><br/><a cmd=\"send:demo\">控件演示</a></form>";

    /** Every widget kind, and links to the form kinds and the other demo pages (send:demo:NAME). */
    static final String DEMO = "<form nm=\"demo\" tl=\"控件演示\" ol=\"send:demo:servers\"><tb w=\"90%\">"
            + "<tr><td w=\"30%\"><a cmd=\"send:demo:info\" hk=\"1\" tip=\"点任意处关闭\">信息框</a></td><td>提示,点任意处关闭</td></tr>"
            + "<tr><td w=\"30%\"><a cmd=\"send:demo:msg\" hk=\"2\">消息框</a></td><td>小框</td></tr>"
            + "<tr><td w=\"30%\"><a cmd=\"send:demo:panel\" hk=\"3\">面板</a></td><td>带标题的面板</td></tr>"
            + "<tr><td w=\"30%\"><a cmd=\"send:demo:list\" hk=\"4\">列表</a></td><td>全屏列表</td></tr>"
            + "<tr><td w=\"30%\"><a cmd=\"send:demo:tabs\" hk=\"5\">标签页</a></td><td>两页</td></tr>"
            + "<tr><td w=\"30%\"><a cmd=\"send:demo:frames\" hk=\"6\">框架</a></td><td>框架和窗口</td></tr>"
            + "<tr><td w=\"30%\"><a cmd=\"send:demo:long\" hk=\"7\">长页面</a></td><td>可滚动</td></tr></tb>"
            + "昵称:<i nm=\"nick\" t=\"c\" w=\"150\"/>暗号:<i nm=\"secret\" t=\"p\" w=\"150\"/><br/>"
            + "颜色:<ddl nm=\"color\" list=\"红色|1:绿色|2:蓝色|3\"/><br/>"
            + "<exp tl=\"更多\"><a cmd=\"o:send:demo:more\">藏起的链接</a><br/>藏起的文字</exp><br/>"
            + "<a cmd=\"send:demo:say:{nick}:{secret}:{color}\">提交</a><br/><a cmd=\"b:http://127.0.0.1/\">网页(离开游戏)</a><br/>"
            + "<a cmd=\"send:demo:servers\">返回</a></form>";

    static final String INFO = "<form nm=\"info\" w=\"60%\" h=\"40%\" type=\"any\">这是信息提示框,点任意处关闭。</form>";

    static final String MSG = "<form nm=\"msg\" w=\"70%\" h=\"30%\" type=\"nobut\">这是消息框。<br/><a cmd=\"send:demo:ok\">知道了</a></form>";

    static final String PANEL = "<form nm=\"panel\" mtl=\"任务面板\" w=\"60%\" h=\"50%\" open=\"send:demo:opened\" "
            + "close=\"send:demo:closed\">面板里的文字<br/>请选择这次任务的难度:<ddl nm=\"level\" list=\"易|1:难|2\"/><br/>"
            + "<a cmd=\"send:demo:task\">接受任务</a></form>";

    static final String LIST = "<form nm=\"list\" fs=\"3\" tl=\"玩家列表\"><a cmd=\"send:demo:player:1\">悟空</a><br/>"
            + "<a cmd=\"send:demo:player:2\">八戒</a><br/><a cmd=\"send:demo:player:3\">沙僧</a></form>";

    /** The outer form is the first tab; the nested form the second. */
    static final String TABS = "<form nm=\"tabs\" tl=\"标签页\"><tag><a val=\"tabs\">属性</a><a val=\"skills\">技能</a></tag>"
            + "第一页:属性<br/><a cmd=\"send:demo:tab:1\">力量</a>"
            + "<form nm=\"skills\">第二页:技能<br/><a cmd=\"send:demo:tab:2\">筋斗云</a></form>"
            + "<br/><a cmd=\"send:demo\">返回</a></form>";

    static final String FRAMES = "<form nm=\"frames\" tl=\"框架\" or=\"send:demo\">"
            + "<frameset h=\"30%\"><frame w=\"40%\">左框文字</frame>"
            + "<frame>右框文字</frame></frameset>"
            + "<win w=\"90%\" h=\"30%\"><fra w=\"50%\"><l>窗口第一行</l><l>#ff4040红色的行</l></fra>"
            + "<fra xsnap=\"1\"><l>右边的框</l></fra></win>正文在框架和窗口下面<br/><a cmd=\"send:demo\">返回</a></form>";

    /** A page longer than the screen. */
    static String longPage() {
        final StringBuilder b = new StringBuilder("<form nm=\"long\" tl=\"长页面\" ol=\"send:demo\">");
        for (int i = 1; i <= 30; i++) {
            b.append(i % 5 == 0 ? "<a cmd=\"send:demo:line:" + i + "\">第" + i + "行链接</a>" : "第" + i + "行").append("<br/>");
        }
        return b.append("<a cmd=\"send:demo\">返回</a></form>").toString();
    }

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
            case GameServer.OUT_ACTION: {
                final int p = in.u8();
                Battles.action(s);
                return "action " + p;
            }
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
        } else if (cmd.startsWith("send:demo")) {
            demo(s, f.length > 2 ? f[2] : "", cmd);
        } else if (cmd.startsWith("send:role:")) {
            s.send(new GameServer.Msg(GameServer.CLOSE_PAGES).done());
            Maps.enter(s);
        } else {
            Maps.command(s, cmd);
        }
    }

    /**
     * The demo pages: the boxed kinds open over the page shown, the plain full pages replace it;
     * other demo commands are echoed as a notice.
     */
    static void demo(final GameServer.Session s, final String name, final String cmd) {
        final String box = name.equals("info") ? INFO : name.equals("msg") ? MSG : name.equals("panel") ? PANEL
                : name.equals("list") ? LIST : null;
        final String full = name.isEmpty() ? DEMO : name.equals("tabs") ? TABS : name.equals("frames") ? FRAMES
                : name.equals("long") ? longPage() : name.equals("servers") ? SERVERS : null;
        if (full != null) {
            s.send(new GameServer.Msg(GameServer.CLOSE_PAGES).done());
        }
        s.send(box != null ? page(box) : full != null ? page(full) : notice(cmd));
    }
}
