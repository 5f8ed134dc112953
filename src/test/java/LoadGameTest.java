/*
 * Saves progress with power level 5, 12 HP and items 3 and 4, wipes the power level and items,
 * then loads through the title menu. The saved values must come back in stage 2.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoadGameTest {
    @Test
    public void aReachedLevelStartsWithTheSavedPowerItemsAndHp() {
        GameScreen s = Phone.start();
        s.player.kind = 5;
        s.player.hp = 12;
        s.collectedItems[0] = 3;
        s.collectedItems[1] = 4;
        s.itemCount = 2;
        // After saveProgress(3), UP from the list's menu entry must land on level 2, and choosing
        // it starts stage 2.
        s.saveProgress(3);
        s.player.kind = 0;
        s.collectedItems[0] = 0;
        s.collectedItems[1] = 0;
        s.itemCount = 0;

        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertTrue("载入游戏 asks the difficulty", s.loadDifficultyOpen);
        Phone.press(Phone.SELECT);
        assertTrue("then lists the levels", s.levelListOpen);
        Phone.press(Phone.UP);
        assertEquals("up from 菜单 wraps to the last level reached", 2, s.selectedLevel);
        Phone.press(Phone.SELECT);
        Phone.await("stage 2", () -> s.state == 3 && s.stage == 2 && s.stageFrame > 5);
        assertEquals(5, s.player.kind);
        assertEquals(12, s.player.hp);
        assertArrayEquals(new int[] {3, 4, 0, 0, 0}, s.collectedItems);
        assertEquals(2, s.itemCount);
    }
}
