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
        // The whisper arrives while entering the world.
        assertEquals("八戒对你说:师兄等等我", ChatOverlay.whisperQueue.get(0));
        // Message 0x09 with byte 5 puts its text on the chat queue.
        Play.send(Play.message(0x09).writeByte(5).writeString("[世界]沙僧:大师兄!"));
        d.waitFor(() -> ChatOverlay.chatQueue.size > 0 && "[世界]沙僧:大师兄!".equals(ChatOverlay.chatQueue.last()), 3000);
        // each held line leaves after about 30 frames, then the next one shows
        d.waitFor(() -> ChatOverlay.chatQueue.size == 0, 12000);
        assertTrue(GameView.peekAction() == 8);
        // a colour code after a bare "#" still colours the rest of the line
        Play.send(Play.message(0x09).writeByte(5).writeString("第#1名#ff00ff紫色的字"));
        d.waitFor(() -> ChatOverlay.chatQueue.size > 0, 3000);
        // The chat line's row is 5 font heights plus 7 px above a 10 px bottom margin; the band
        // checked starts 5 px above it and is 10 px taller than the font.
        final int row = GameView.screenHeight - 10 - (TextMetrics.hintFont.getHeight() * 5 + 7);
        // The colour after "#ff00ff" must cover more than 10 pixels of the band.
        assertTrue(FormSteps.count(d, 0, row - 5, 800, TextMetrics.hintFont.getHeight() + 10, 0xFF00FF) > 10);
        // the whisper line passes across the screen and leaves its queue
        d.waitFor(() -> ChatOverlay.whisperQueue.size == 0, 40000);
    }
}
