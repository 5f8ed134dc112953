/*
 * Starts a new game on hard from the title menu. The difficulty must be set and also written to
 * record 1 of the store; then the story dialog must scroll, and STAR skips it into stage 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class NewGameTest {
    @Test
    public void startGameAsksTheDifficultyThenTheStoryScrollsAndStageOnePlays() throws Exception {
        GameScreen s = Phone.start();
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.SELECT);
        assertTrue("开始游戏 asks the difficulty", s.newGameDifficultyOpen);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals("困难", 1, s.saveData[2]);
        RecordStore store = RecordStore.openRecordStore("dragon1", false);
        // Byte 2 of record 1 in the dragon1 store holds the same value as saveData[2].
        assertEquals("the difficulty is saved", 1, store.getRecord(1)[2]);
        store.closeRecordStore();

        Phone.await("the story", () -> s.state == 3 && s.dialogOpen && s.dialogKind == 0 && s.timer > 5);
        // The story's progress is read from timer, which must keep rising over 300 ms.
        int scrolled = s.timer;
        Phone.sleep(300);
        assertTrue("the story scrolls", s.timer > scrolled);
        Phone.press(Phone.STAR);
        Phone.await("stage 1", () -> !s.dialogOpen && s.stageFrame > 10);
        assertEquals(1, s.stage);
        assertEquals(19, s.player.hp);
        Phone.await("its first wave", () -> Phone.active(s.enemies) > 0);
    }
}
