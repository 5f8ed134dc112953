/*
 * Plays a live game until a bullet kills the dragon from 0 HP. It then follows the death to GAME
 * OVER and to the right soft key, which opens the in-game menu at entry 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest {
    @Test
    public void hpBelowZeroExplodesTheDragonRecordsTheScoreAndShowsGameOver() {
        GameScreen s = Phone.play();
        s.player.points = 777;
        // At 0 the dragon still lives, so any hit at all takes it below zero.
        s.player.hp = 0;
        Phone.standInABullet();
        Phone.await("the death", () -> s.player.destroyed);
        assertEquals("the score is recorded", 777, s.highScores[0]);
        assertTrue("the dragon explodes", Phone.active(s.explosions) > 0);
        Phone.await("GAME OVER", () -> s.gameOverShown);
        Phone.await("its menu key", () -> "菜单".equals(s.rightText));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue("right soft opens the menu", s.gameMenuOpen);
        assertEquals(1, s.cursor);
    }
}
