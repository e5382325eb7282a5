package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.FormSteps.page;
import static unnamed.FormSteps.type;
import static unnamed.FormSteps.use;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.GameServer;

/**
 * Login: a wrong password gets the server's message and the login page stays; the right one is
 * accepted, then the server list and the character choice follow, and choosing enters the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LoginTest {

    @Test
    public void loginThroughServerAndCharacter() throws Exception {
        final GameServer server = FormSteps.server();
        final Device d = Device.start();
        d.tap(400, 240);
        page(d, "登陆界面");
        type(d, "name", "guest");
        type(d, "pwd", "654321");
        use(d, "send:login");
        // The rejection comes back as a toast; the title check shows the login page is still on
        // top.
        d.waitFor(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("登陆界面", FormSteps.top().text);

        // The same pwd field is typed again; its shown content has one asterisk per character, six
        // here.
        type(d, "pwd", "123456");
        assertEquals("******", ((EditableTextItem) FormSteps.find("pwd")).content);
        use(d, "send:login");
        page(d, "服务器列表");
        assertTrue(Session.connected);
        assertEquals("guest", Culler.playerName);
        // Only the server list form is open at this point.
        assertEquals(1, GameLogic.clock.forms.size);

        use(d, "send:server:1");
        page(d, "选择人物");
        use(d, "send:role:guest");
        // An empty form stack means the game was entered; four received lines must be there before
        // the sublist below is taken.
        d.waitFor(() -> GameLogic.clock.forms.size == 0 && server.last().received().size() >= 4, 5000);
        assertEquals("[text send:login:guest:654321, text send:login:guest:123456, text send:server:1, text send:role:guest]",
                server.last().received().subList(0, 4).toString());
        server.close();
    }
}
