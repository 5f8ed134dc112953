/*
 * Forces a stage clear in the middle of a game and checks the result tally, the saved progress and
 * the soft keys that move on from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class ResultTest {
    @Test
    public void theTallyBuildsLineByLineAndTheNextLevelIsSaved() throws Exception {
        GameScreen s = Phone.play();
        Phone.await("a few waves", () -> s.wavesSpawned >= 3);
        // HP 10 is expected to give a life bonus of 200 × 11 × 1 = 2200.
        s.player.hp = 10;
        s.stageCleared = true;
        for (int i = 0; i < 24; i++) {
            s.enemies[i].active = false;
        }
        // Three kills over four spawns gives an accuracy of 75 and so an accuracy bonus of 75 ×
        // 100 × 1 = 7500.
        s.killCount = 3;
        s.wavesSpawned = 4;
        s.endTimer = 170;
        Phone.await("the result", () -> s.state == 4 && s.tallyStep >= 1);
        int kills = s.baseScore;
        assertEquals("3 kills of 4 spawns", 75, s.accuracy);
        assertEquals(s.accuracy * 100 * 1, s.accuracyBonus);
        assertEquals("life bonus", 200 * 11 * 1, s.lifeBonus);
        assertEquals("total", kills + s.accuracyBonus + s.lifeBonus, s.player.points);
        assertEquals("the next level", 2, s.stage);
        assertEquals("stage 2 is reached", 2, s.saveData[0]);
        RecordStore store = RecordStore.openRecordStore("dragon1", false);
        // Record 4 is the slot this stage's save is expected in; byte 39 holds the HP.
        byte[] slot = store.getRecord(4);
        store.closeRecordStore();
        assertEquals("its save slot keeps the HP", 10, slot[39]);

        int line = s.tallyStep;
        Phone.await("the next line", () -> s.tallyStep == line + 1, 3000);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue("left soft shows the whole tally", s.tallyStep > 10);
        Phone.await("the next-level key", () -> "下一关".equals(s.leftText));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("left soft goes on", 777, s.state);
    }
}
