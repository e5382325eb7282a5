package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** Chat, whisper and system lines reach their queues and the chat line scrolls away over the map. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void chatLinesShowAndPass() throws Exception {
        final Device d = Play.enterWorld();
        assertEquals("八戒对你说:师兄等等我", ChatOverlay.whisperQueue.get(0));
        Play.send(Play.message(0x09).writeByte(5).writeString("[世界]沙僧:大师兄!"));
        d.waitFor(() -> ChatOverlay.chatQueue.size > 0 && "[世界]沙僧:大师兄!".equals(ChatOverlay.chatQueue.last()), 3000);
        // each held line leaves after about 30 frames, then the next one shows
        d.waitFor(() -> ChatOverlay.chatQueue.size == 0, 12000);
        assertTrue(GameView.peekAction() == 8);
    }
}
