/*
 * Opens the settings from the title menu with keys, turns sound off and on, closes the settings,
 * and checks the title track's Player state and the saved settings record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class SettingsTest {
    @Test
    public void soundOffStopsTheMusicIsSavedAndOnPlaysItAgain() throws Exception {
        GameScreen s = Phone.start();
        Player title = GameScreen.audioPlayers[0];
        Phone.press(Phone.LEFT_SOFT);
        // Four presses of DOWN from the top of the list reach the settings entry.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
        assertTrue("设置", s.settingsOpen);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals("sound off", 0, s.saveData[1]);
        // With sound off the player is left PREFETCHED: stopped but still ready, so turning sound
        // on can start it again.
        assertEquals(Player.PREFETCHED, title.getState());
        Phone.press(Phone.SELECT);
        assertEquals("sound on", 1, s.saveData[1]);
        assertEquals("the title track plays again", Player.STARTED, title.getState());
        // This third select turns sound off again, which is why record 1 shows 0 afterwards.
        Phone.press(Phone.SELECT);
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        assertFalse(s.settingsOpen);
        RecordStore store = RecordStore.openRecordStore("dragon1", false);
        assertEquals("saved", 0, store.getRecord(1)[1]);
        store.closeRecordStore();

        // With sound off, playTrack must leave track 1 unstarted.
        s.playTrack(1);
        assertTrue("no music while off", GameScreen.audioPlayers[1].getState() != Player.STARTED);
    }
}
