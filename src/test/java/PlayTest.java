/*
 * Plays a real game through the emulator: moving with the arrows and with 2, then waiting under
 * the running loop for automatic fire, enemies from the stage 1 table, their bullets, a kill, a
 * hit and a power-up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    @Test
    public void theDragonMovesShootsKillsAndTakesHitsAndPickups() {
        GameScreen s = Phone.play();
        Phone.hold(Phone.RIGHT, 2500);
        assertEquals("stops at the right edge", 172, s.player.x);
        Phone.hold('2', 400);
        assertTrue("2 moves up", s.player.y < 172);
        Phone.hold(Phone.LEFT, 700);
        assertTrue(s.player.x < 172);

        Phone.await("shots fire by themselves", () -> Phone.active(s.playerShots) > 0);
        Phone.await("an enemy from the stage table", () -> Phone.active(s.enemies) > 0);
        Sprite enemy = null;
        for (int i = 0; i < 24; i++) {
            if (s.enemies[i].active) {
                enemy = s.enemies[i];
            }
        }
        // Uses the last active enemy found; its type must equal column 3 of the stage 1 table row
        // chosen by its kind.
        assertEquals(Stage1Frames.table[enemy.kind][3], enemy.type);
        Phone.await("enemy bullets", () -> Phone.active(s.bullets) > 0);

        // Puts the dragon at the middle of the 176-pixel width.
        s.player.x = 88;
        Phone.await("a kill scores", () -> s.player.points > 0, 30000);

        Phone.standInABullet();
        Phone.await("the hit costs HP", () -> s.player.hp < 19);

        int power = s.player.kind;
        s.pickups[0].setPosition(s.player.x, s.player.y);
        s.pickups[0].dropKind = 1;
        // Zero motion keeps the pickup on the dragon until the loop collects it.
        s.pickups[0].dx = 0;
        s.pickups[0].dy = 0;
        Phone.await("the power-up is taken", () -> s.player.kind == power + 1);
    }
}
