import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShotRulesTest {
    static int volley(GameScreen g, int power) {
        for (int i = 0; i < 25; i++) {
            g.bullets2[i].active = false;
        }
        g.player.kind = power;
        g.refireTicks = 5;
        Phone.call(g, "fireShots");
        return Phone.active(g.bullets2);
    }

    @Test
    public void thePowerLevelSetsTheSpreadAndTheSizeOfTheShots() {
        GameScreen g = Phone.idle();
        g.state = 3;
        assertEquals(1, volley(g, 0));
        assertEquals(-14, g.bullets2[0].dy);
        assertEquals(3, g.bullets2[0].damage);
        assertEquals(3, volley(g, 4));
        assertEquals(4, g.bullets2[1].damage);
        assertEquals(-2, g.bullets2[1].dx);
        assertEquals(5, volley(g, 8));
        Sprite outer = g.bullets2[0];
        for (int i = 0; i < 25; i++) {
            if (g.bullets2[i].active && g.bullets2[i].slot == 4) {
                outer = g.bullets2[i];
            }
        }
        assertEquals(5, outer.damage);
        assertEquals(4, outer.dx);

        g.refireTicks = 3;
        g.bullets2[0].active = false;
        Phone.call(g, "fireShots");
        assertEquals("a volley waits for the refire delay", 4, Phone.active(g.bullets2));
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
        Sprite shot = g.bullets2[0];
        shot.setPosition(92, 86);
        shot.damage = 4;
        shot.hitW = 2;
        shot.hitH = 3;
        Phone.call(g, "resolveShotHits");
        assertEquals(6, enemy.hp);
        assertTrue(!shot.active && enemy.effecting);
        assertEquals(2, enemy.effectDx);
        assertEquals(3, enemy.effectDy);
    }
}
