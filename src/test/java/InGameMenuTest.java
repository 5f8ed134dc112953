/*
 * Opens the in-game menu with RIGHT_SOFT during play and takes each of its three paths: resume,
 * restart after a difficulty choice, and quit to the title menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import org.junit.Test;

public class InGameMenuTest {
    @Test
    public void rightSoftPausesIntoTheMenuToResumeRestartOrQuit() {
        GameScreen s = Phone.play();
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(s.gameMenuOpen);
        assertEquals("继续游戏 first", 0, s.cursor);
        // Opening the menu must bring music player 1 back to PREFETCHED, and resuming must start
        // it again.
        assertEquals("the music stops", Player.PREFETCHED, GameScreen.audioPlayers[1].getState());
        // stageFrame must hold still for 300 ms while the menu is open, then rise once it closes.
        int paused = s.stageFrame;
        Phone.sleep(300);
        assertEquals("nothing moves", paused, s.stageFrame);
        Phone.press(Phone.SELECT);
        assertFalse("继续游戏 resumes", s.gameMenuOpen);
        assertEquals(Player.STARTED, GameScreen.audioPlayers[1].getState());
        Phone.await("play goes on", () -> s.stageFrame > paused);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertTrue("重新开始 asks the difficulty", s.newGameDifficultyOpen);
        Phone.press(Phone.SELECT);
        // A restart shows as state 3 with the opening dialog up and stageFrame back at 1.
        Phone.await("a new game", () -> s.state == 3 && s.dialogOpen && s.stageFrame == 1);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.UP);
        assertEquals("退出游戏", 7, s.cursor);
        // Points set just before quitting must be back to 0, with the stage at 1, once
        // resetRequested clears.
        s.player.points = 50;
        Phone.press(Phone.SELECT);
        Phone.await("the title menu with the game reset", () -> s.state == 2 && !s.resetRequested);
        assertEquals(0, s.player.points);
        assertEquals(1, s.stage);
        assertFalse(s.mainMenuOpen);
    }
}
