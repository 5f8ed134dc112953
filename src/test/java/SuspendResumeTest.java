/*
 * Pauses and resumes the game in two ways: through MicroEmulator's MIDlet access on the title
 * menu, and through the canvas's own hide and show callbacks during play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class SuspendResumeTest {
    @Test
    public void thePhonesPauseStopsInputAndMusicAndResumeReturnsToTheScreen() throws Exception {
        GameScreen s = Phone.start();
        MIDletAccess phone = MIDletBridge.getMIDletAccess(Phone.dragon);
        // pauseApp moves the title menu to state 9 and stops the track; startApp brings back state
        // 2.
        phone.pauseApp();
        assertEquals("paused", 9, s.state);
        assertFalse(s.active);
        assertTrue(GameScreen.audioPlayers[0].getState() != Player.STARTED);
        phone.startApp();
        assertEquals("back on the title menu", 2, s.state);
        assertTrue(s.active);

        Phone.play();
        // LEFT is held down so that hideNotify can be seen to release it.
        s.keyPressed(Phone.LEFT);
        Phone.call(s, "hideNotify");
        assertEquals(9, s.state);
        assertFalse("held keys are let go", s.leftHeld);
        int frozen = s.stageFrame;
        // An unchanged stageFrame after 300 ms shows that play does not advance while paused.
        Phone.sleep(300);
        assertEquals("play stops", frozen, s.stageFrame);
        Phone.call(s, "showNotify");
        assertEquals("back in the game", 3, s.state);
        assertTrue("behind its menu", s.gameMenuOpen);
        assertEquals(0, s.cursor);
    }
}
