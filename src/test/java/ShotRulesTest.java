/*
 * Calls fireShots and resolveShotHits directly on an idle screen to check how the power level
 * shapes a volley and what one hit does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShotRulesTest {
    /**
     * All 25 slots are freed and refireTicks is set to 5, so each call fires exactly one new
     * volley, which is then counted.
     */
    static int volley(GameScreen g, int power) {
        for (int i = 0; i < 25; i++) {
            g.playerShots[i].active = false;
        }
        g.player.kind = power;
        g.refireTicks = 5;
        Phone.call(g, "fireShots");
        return Phone.active(g.playerShots);
    }

    @Test
    public void thePowerLevelSetsTheSpreadAndTheSizeOfTheShots() {
        GameScreen g = Phone.idle();
        // State 3 is the state the other tests wait for as play.
        g.state = 3;
        assertEquals(1, volley(g, 0));
        assertEquals(-14, g.playerShots[0].dy);
        assertEquals(3, g.playerShots[0].damage);
        assertEquals(3, volley(g, 4));
        assertEquals(4, g.playerShots[1].damage);
        assertEquals(-2, g.playerShots[1].dx);
        assertEquals(5, volley(g, 8));
        Sprite outer = g.playerShots[0];
        // Pool order is not relied on: the shot with slot 4 is searched for, and entry 0 is the
        // fallback.
        for (int i = 0; i < 25; i++) {
            if (g.playerShots[i].active && g.playerShots[i].slot == 4) {
                outer = g.playerShots[i];
            }
        }
        assertEquals(5, outer.damage);
        assertEquals(4, outer.dx);

        // With refireTicks at 3 nothing fires, so freeing one of the five shots leaves four.
        g.refireTicks = 3;
        g.playerShots[0].active = false;
        Phone.call(g, "fireShots");
        assertEquals("a volley waits for the refire delay", 4, Phone.active(g.playerShots));
    }

    @Test
    public void aShotHitsOneEnemyAndKnocksItBack() {
        GameScreen g = Phone.idle();
        Sprite enemy = g.enemies[0];
        enemy.setPosition(90, 80);
        enemy.type = 3;
        enemy.hp = 10;
        enemy.hitW = 8;
        enemy.hitH = 8;
        Sprite shot = g.playerShots[0];
        shot.setPosition(92, 86);
        shot.damage = 4;
        shot.hitW = 2;
        shot.hitH = 3;
        // The shot at (92,86) lies 2 and 6 pixels in from the enemy at (90,80), inside its 8×8
        // box; damage 4 takes hp from 10 to 6.
        Phone.call(g, "resolveShotHits");
        assertEquals(6, enemy.hp);
        assertTrue(!shot.active && enemy.effecting);
        assertEquals(2, enemy.effectDx);
        assertEquals(3, enemy.effectDy);
    }
}
