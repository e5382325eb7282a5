package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.Device;
import stubs.GameServer;
import xc.yi.XiyouActivity;

/**
 * Stored login: an accepted login is written to the record store file; when the login page comes
 * again (here after the server went away and the player connected anew) its fields are filled in
 * from that file, the password masked, and logging in needs no typing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LoginStoredTest {

    @Test
    public void storedLoginFillsLoginPage() throws Exception {
        GameServer server = FormSteps.server();
        final Device d = Device.start();
        // Nothing is stored at the start; a file left from an earlier run fails here.
        assertNull(UserAccount.load());
        FormSteps.login(d, "tang", "sanzang");
        assertEquals("tang", UserAccount.load().userName);
        assertEquals("sanzang", UserAccount.load().token);
        // The record store file is rms_login in the app's files directory.
        assertEquals(true, new File(XiyouActivity.getInstance().getFilesDir(), "rms_login").exists());

        server.close();
        // The client must notice the closed server before a new one is started.
        d.waitFor(() -> GameView.peekAction() == 0, 5000);
        // The new server binds the same port, with retries.
        server = FormSteps.server();
        d.tap(400, 240);
        FormSteps.page(d, "登陆界面");
        final EditableTextItem name = (EditableTextItem) FormSteps.find("name");
        final EditableTextItem pwd = (EditableTextItem) FormSteps.find("pwd");
        assertEquals("tang", name.content);
        // Seven stars for the seven characters of "sanzang", while the value keeps the clear text.
        assertEquals("*******", pwd.content);
        assertEquals("sanzang", pwd.value);
        FormSteps.use(d, "send:login");
        FormSteps.page(d, "服务器列表");
        // The first line the new connection receives is the login built from the stored fields.
        assertEquals("text send:login:tang:sanzang", server.last().received().get(0));
        server.close();
    }
}
