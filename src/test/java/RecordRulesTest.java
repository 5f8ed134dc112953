/*
 * Checks the layout of a new dragon1 record store and how saveProgress counts levels into
 * saveData.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The new store is looked at before the level counter test writes to it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordRulesTest {
    @Test
    public void aNewStoreStartsWithSoundOnLevelOneAndFullHpSlots() throws Exception {
        Phone.start();
        RecordStore store = RecordStore.openRecordStore("dragon1", false);
        // Record 1 holds four settings bytes and record 2 holds twenty bytes; records 3 to 8 are
        // slots with 19 at byte 39.
        assertEquals(8, store.getNumRecords());
        assertArrayEquals(new byte[] {1, 1, 0, 1}, store.getRecord(1));
        assertEquals(20, store.getRecord(2).length);
        for (int slot = 3; slot <= 8; slot++) {
            assertEquals(19, store.getRecord(slot)[39]);
        }
        store.closeRecordStore();
    }

    @Test
    public void eachDifficultyCountsItsLevelsOneAtATimeUpToThree() {
        GameScreen g = Phone.idle();
        // Fresh bytes, so the count starts from 1 whatever earlier tests saved.
        g.saveData = new byte[] {1, 1, 0, 1};
        // Argument 4 raises byte 0 by one, 3 leaves it alone and 6 raises byte 3: byte 0 goes 1,
        // 2, 2, 3, 3, while byte 3 goes from 1 to 2.
        g.saveProgress(4);
        assertEquals("one level per save", 2, g.saveData[0]);
        g.saveProgress(3);
        assertEquals(2, g.saveData[0]);
        g.saveProgress(4);
        g.saveProgress(4);
        assertEquals("at most 3", 3, g.saveData[0]);
        g.saveProgress(6);
        assertEquals("the hard levels count apart", 2, g.saveData[3]);
        assertEquals(3, g.saveData[0]);
    }
}
