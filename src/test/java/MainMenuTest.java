/*
 * Checks the title menu's keys. LEFT_SOFT opens the list, UP and DOWN wrap, and '8' moves the
 * cursor down. RIGHT_SOFT closes the open list or, with it closed, asks the difficulty, which '5'
 * confirms.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void leftSoftOpensTheListAndRightSoftStartsAtOnce() {
        GameScreen s = Phone.start();
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(s.mainMenuOpen);
        assertEquals("开始游戏 first", 1, s.cursor);
        int[] screen = Phone.shot();
        // The pixel 2 below a panel top set seven font rows plus 4 above the soft-key bar must be
        // the panel colour 0x8080ff.
        assertEquals("the list panel above the soft keys", 0x8080ff, Phone.pixel(screen, 100, s.softKeyBarTop - 7 * s.font.getHeight() - 4 + 2));

        Phone.press(Phone.UP);
        assertEquals("up from the top wraps to 退出游戏", 7, s.cursor);
        Phone.press(Phone.DOWN);
        Phone.press('8');
        // From entry 1, UP goes to 7 and DOWN back to 1, so '8' alone moves the cursor to 2.
        assertEquals(2, s.cursor);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse("right soft closes the list", s.mainMenuOpen);

        Phone.press(Phone.RIGHT_SOFT);
        assertTrue("right soft asks the difficulty", s.newGameDifficultyOpen);
        Phone.press('5');
        Phone.await("the game", () -> s.state == 3 && s.stage == 1 && s.dialogOpen);
        assertFalse(s.newGameDifficultyOpen);
    }
}
