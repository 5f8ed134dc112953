/*
 * Spawns single events through spawnWave on an idle game and calls the private kill and
 * bullet-pattern methods. It checks HP scaling, kill scores, boss clean-up and aimed shots.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyRulesTest {
    static Sprite spawn(GameScreen g, int stage, int event) {
        g.stage = stage;
        g.eventIndex = event;
        // Frees all 24 enemy slots first, so the spawned enemy is expected in slot 0, which every
        // test reads back.
        for (int i = 0; i < 24; i++) {
            g.enemies[i].active = false;
        }
        g.spawnWave();
        return g.enemies[0];
    }

    @Test
    public void hitPointsGrowWithTheDifficultyAndInStageThreeWithThePowerLevel() {
        GameScreen g = Phone.idle();
        assertEquals("a stage 1 soldier", 3, spawn(g, 1, 4).hp);
        // Stage 3 event 0 is a MINE row; it must start with 8 HP at power level 6 and 12 on hard,
        // while stage 1 event 4 only goes from 3 to 4.
        g.player.kind = 6;
        assertEquals(8, spawn(g, 3, 0).hp);
        assertEquals("bosses ignore the power level", 300, spawn(g, 3, 59).hp);
        g.saveData[2] = 1;
        assertEquals(4, spawn(g, 1, 4).hp);
        assertEquals(12, spawn(g, 3, 0).hp);
    }

    /**
     * Sets hp to 0 and collisionIndex to the slot, the state onEnemyKilled reads, instead of
     * shooting the enemy down.
     */
    static void kill(GameScreen g, int slot) {
        g.enemies[slot].hp = 0;
        g.collisionIndex = slot;
        Phone.call(g, "onEnemyKilled");
    }

    @Test
    public void killsScoreMoreWhenHardAndTakeTheirLinkedBulletAlong() {
        GameScreen g = Phone.idle();
        Sprite tank = spawn(g, 1, 10);
        assertEquals(1, tank.type);
        g.bullets[7].active = true;
        g.bullets[7].link = 0;
        tank.link = 7;
        kill(g, 0);
        // A type 1 kill scores 18 on normal; the same kill on hard adds 45, so points go from 18
        // to 63.
        assertEquals(18, g.player.points);
        assertTrue(tank.destroyed);
        assertFalse("its bullet goes with it", g.bullets[7].active);

        g.saveData[2] = 1;
        spawn(g, 1, 10);
        kill(g, 0);
        assertEquals(18 + 45, g.player.points);
    }

    @Test
    public void aBossDeathClearsTheScreenAndMovesTheStageOn() {
        GameScreen g = Phone.idle();
        Sprite boss = spawn(g, 1, 60);
        assertTrue(g.midBossActive);
        // A second enemy and a live bullet show that a boss death clears everything else on
        // screen.
        g.enemies[1].setPosition(40, 40);
        g.bullets[0].active = true;
        kill(g, 0);
        assertTrue(boss.destroyed && g.enemies[1].destroyed);
        assertFalse(g.bullets[0].active || g.midBossActive);
        assertEquals(80, g.eventIndex);
        assertEquals(875, g.stageFrame);

        spawn(g, 1, 139);
        assertTrue(g.finalBossActive);
        kill(g, 0);
        assertFalse(g.finalBossActive);
        assertTrue("the stage is won", g.stageCleared);
    }

    @Test
    public void shotsFromTheTopCornersHeadForThePlayer() {
        GameScreen g = Phone.idle();
        // The enemy at 88, 40 fires pattern 30 with short argument 15 at a player at 131, 180. The
        // first bullet must have dx 2.
        g.activeIndex = 0;
        g.enemies[0].setPosition(88, 40);
        g.player.x = 131;
        g.player.y = 180;
        for (int i = 0; i < 40; i++) {
            g.bullets[i].active = false;
        }
        Phone.call(g, "spawnPattern", 30, (short) 15);
        assertEquals("from the left corner down and to the right", 2, g.bullets[0].dx);
    }
}
