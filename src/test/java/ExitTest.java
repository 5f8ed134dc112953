/*
 * Quits from the title menu and checks that the MIDlet ends and that the first audio player is no
 * longer playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void quittingFromTheTitleMenuEndsTheMidlet() {
        GameScreen s = Phone.start();
        Phone.press(Phone.LEFT_SOFT);
        // UP from the first entry wraps to the last one, entry 7.
        Phone.press(Phone.UP);
        assertEquals("退出游戏", 7, s.cursor);
        Phone.press(Phone.SELECT);
        Phone.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.dragon);
        assertTrue(GameScreen.audioPlayers[0].getState() != Player.STARTED);
    }
}
