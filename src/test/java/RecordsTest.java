/*
 * Writes a setting, a high score and a save slot through the running screen, then reads them back
 * into a second, new GameScreen. Only what reached the record store can make these asserts pass.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordsTest {
    @Test
    public void settingsScoresAndSaveSlotsOutliveTheRun() {
        GameScreen run = Phone.start();
        run.saveData[1] = 0;
        run.saveProgress(0);
        run.player.points = 1234;
        run.insertScore();
        run.saveProgress(1);
        run.player.kind = 7;
        run.player.hp = 9;
        run.collectedItems[0] = 5;
        run.itemCount = 1;
        run.saveProgress(2);

        // A new screen shares none of run's fields, so every value checked below must come through
        // loadSave.
        GameScreen next = new GameScreen(Phone.dragon);
        next.loadSave(1);
        assertEquals("sound off", 0, next.saveData[1]);
        assertArrayEquals(new int[] {1234, 0, 0, 0, 0}, next.highScores);
        next.loadSave(2);
        assertEquals(7, next.player.kind);
        assertEquals(9, next.player.hp);
        assertArrayEquals(new int[] {5, 0, 0, 0, 0}, next.collectedItems);
        assertEquals(1, next.itemCount);
    }
}
