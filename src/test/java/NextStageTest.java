/*
 * Clears a stage by setting stageCleared and endTimer by hand, then checks where the result screen
 * leads. After stage 1 it is the SMS offer, whose refusal ends the game; after stage 3 it is the
 * epilogue, which returns to the title menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import org.junit.Test;

public class NextStageTest {
    static void clear(GameScreen s) {
        Phone.await("a few waves", () -> s.wavesSpawned >= 1);
        s.stageCleared = true;
        // endTimer 170 is the same value BossTest uses to reach the result screen, state 4,
        // without playing the stage out.
        s.endTimer = 170;
        Phone.await("the result", () -> s.state == 4 && s.tallyStep >= 1);
        // Two LEFT_SOFT presses leave the result screen once its tally has begun.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void unpaidMoreLevelsEndTheGameAndStageThreeEndsInTheEpilogue() {
        GameScreen s = Phone.play();
        s.player.points = 4321;
        clear(s);
        assertEquals("the SMS offer", 777, s.state);
        Phone.press(Phone.HASH);
        assertEquals("unpaid: back to the menu", 2, s.state);
        // Refusing ends the game as a death, so the score, tally included, must be recorded in
        // highScores.
        assertTrue(s.player.destroyed);
        assertEquals("the score is recorded", s.player.points, s.highScores[0]);
        assertTrue(s.player.points >= 4321);

        Phone.play();
        s.stage = 3;
        clear(s);
        assertEquals("the epilogue", 3, s.state);
        assertTrue(s.finished && s.dialogOpen);
        assertEquals(2, s.dialogKind);
        // The epilogue is dialog kind 2 with audio player 4 playing; STAR must bring back the
        // title menu at stage 1.
        assertEquals(Player.STARTED, GameScreen.audioPlayers[4].getState());
        Phone.press(Phone.STAR);
        Phone.await("the menu returns", () -> s.state == 2 && s.stage == 1);
    }
}
