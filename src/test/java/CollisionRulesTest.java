/*
 * Calls GameScreen's private collision methods directly on an idle game, with bullets or enemies
 * parked on the player's own position so that every overlap is certain. The helpers go through
 * setPosition, so each placed sprite is active and not destroyed. Each test then reads back HP,
 * flags and pools to pin down damage, the flash after a hit, the shield, contact between bodies
 * and the reach of the wings and the chain.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollisionRulesTest {
    /**
     * The tests use kind 2 as a plain bullet and kind 4 as a homing one.
     */
    static Sprite bulletAtPlayer(GameScreen g, int slot, int kind, int damage) {
        Sprite b = g.bullets[slot];
        b.setPosition(g.player.x, g.player.y);
        b.kind = kind;
        b.damage = damage;
        b.hitW = 3;
        b.hitH = 3;
        return b;
    }

    static Sprite enemyAtPlayer(GameScreen g, int slot, int type) {
        Sprite e = g.enemies[slot];
        e.setPosition(g.player.x, g.player.y);
        e.type = type;
        e.hp = 10;
        e.damage = 6;
        e.hitW = 8;
        e.hitH = 8;
        return e;
    }

    @Test
    public void aBulletCostsItsDamageOnceUntilTheFlashEndsAndOneMoreWhenHard() {
        GameScreen g = Phone.idle();
        g.player.kind = 2;
        Sprite b = bulletAtPlayer(g, 0, 2, 4);
        Phone.call(g, "checkCollisions");
        // 19 - 4 = 15, and the power level drops from 2 to 1.
        assertEquals(15, g.player.hp);
        assertFalse(b.active);
        assertTrue("knocked back", g.player.effecting);
        assertEquals("a hit costs a power level", 1, g.player.kind);
        bulletAtPlayer(g, 1, 2, 4);
        Phone.call(g, "checkCollisions");
        assertEquals("no damage while flashing", 15, g.player.hp);

        // Ending the flash by hand and setting the difficulty byte to hard makes the same 4-damage
        // bullet cost 5: 15 - 5 = 10.
        g.invulnerable = false;
        g.saveData[2] = 1;
        bulletAtPlayer(g, 2, 2, 4);
        Phone.call(g, "checkCollisions");
        assertEquals(10, g.player.hp);
    }

    @Test
    public void theShieldTakesNoDamageAndHomingBulletsBurstInsteadOfVanishing() {
        GameScreen g = Phone.idle();
        g.shieldActive = true;
        Sprite homing = bulletAtPlayer(g, 0, 4, 5);
        Sprite plain = bulletAtPlayer(g, 1, 2, 5);
        Phone.call(g, "checkCollisions");
        assertEquals(19, g.player.hp);
        assertTrue(homing.active && homing.destroyed);
        assertFalse(plain.active);
    }

    @Test
    public void onlyFlyingEnemiesCollideAndBothSidesTakeDamage() {
        GameScreen g = Phone.idle();
        // Type 0 must pass under the player while type 3 collides: the flyer loses 2 of its 10 HP,
        // and the player loses the enemy's 6, 19 - 6 = 13.
        Sprite tank = enemyAtPlayer(g, 0, 0);
        Sprite flyer = enemyAtPlayer(g, 1, 3);
        Phone.call(g, "checkCollisions");
        assertEquals("ground enemies pass under", 10, tank.hp);
        assertEquals("the dragon's contact damage", 8, flyer.hp);
        assertEquals(13, g.player.hp);
    }

    @Test
    public void hpZeroSurvivesAndBelowZeroKillsRecordsTheScoreAndExplodes() {
        GameScreen g = Phone.idle();
        g.player.hp = 4;
        // 4 - 4 leaves exactly 0, which must not kill; the later 1-damage bullet takes HP to -1.
        bulletAtPlayer(g, 0, 2, 4);
        Phone.call(g, "checkCollisions");
        assertEquals(0, g.player.hp);
        assertFalse(g.player.destroyed);

        g.invulnerable = false;
        g.player.points = 4200;
        bulletAtPlayer(g, 1, 2, 1);
        Phone.call(g, "checkCollisions");
        assertTrue(g.player.destroyed);
        assertEquals(4200, g.highScores[0]);
        assertEquals("ten explosions", 10, Phone.active(g.explosions));
    }

    @Test
    public void theWingsAndTheChainStillReachPastTheirLongestBand() {
        GameScreen g = Phone.idle();
        Sprite tank = enemyAtPlayer(g, 0, 0);
        // The tank sits 99 rows above the player with a bullet level with it. At wingStep 16 the
        // wings must still hit it for 2 (10 to 8) and clear that bullet.
        tank.y = g.player.y - 99;
        Sprite b = bulletAtPlayer(g, 0, 2, 4);
        b.y = tank.y;
        g.wingStep = 16;
        Phone.call(g, "checkWingHits");
        assertEquals("the wings at level 16", 8, tank.hp);
        assertFalse("clear the bullets there too", b.active);

        // At 117 rows up, with the tank's slot taken as the boss and chainStep 20, the chain must
        // still reach and cost the player 4, 19 to 15.
        tank.y = g.player.y - 117;
        g.bossSlot = 0;
        g.chainStep = 20;
        Phone.call(g, "checkChainHits");
        assertEquals("the chain at step 20", 15, g.player.hp);
    }
}
