/*
 * Runs the two boss fights through the live game loop. Each fight is reached by jumping eventIndex
 * and stageFrame to just before it, and every check waits on a GameScreen flag instead of a fixed
 * delay. While the mid boss lives, the stage must loop; its death advances the stage. The final
 * boss opens dialog kind 1, and its death must lead to state 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest {
    @Test
    public void theMidBossLoopsTheStageAndSwingsItsChainThenTheFinalBossClearsIt() {
        GameScreen s = Phone.play();
        s.eventIndex = 60;
        s.stageFrame = 660;
        Phone.await("the mid boss", () -> s.midBossActive);
        Sprite boss = s.enemies[s.bossSlot];
        assertEquals(5, boss.type);
        assertTrue(boss.special);
        s.player.x = 20;
        Phone.await("its chain", () -> s.chainSwinging);
        Phone.await("the chain swing ends", () -> !s.chainSwinging);

        // Pushing stageFrame to 930 checks that, while the boss lives, the stage winds back below
        // 700 and the event index stays between 61 and 79 instead of running on.
        s.stageFrame = 930;
        Phone.await("the fight loops the stage", () -> s.stageFrame < 700);
        assertTrue(s.eventIndex >= 61 && s.eventIndex < 80);

        boss.hp = 1;
        s.player.x = boss.x;
        Phone.await("the mid boss dies", () -> !s.midBossActive);
        // The same event 80 and frame 875 that EnemyRulesTest expects after a mid boss kill.
        assertTrue("the stage moves on", s.stageFrame >= 875 && s.eventIndex >= 80);

        // Full HP, refilled again after the dialog, keeps the dragon alive through waits of up to
        // 30 seconds.
        s.player.hp = 19;
        s.eventIndex = 139;
        s.stageFrame = 1525;
        Phone.await("the boss dialog", () -> s.dialogOpen && s.dialogKind == 1, 30000);
        assertTrue(s.finalBossActive);
        Sprite last = s.enemies[s.bossSlot];
        assertEquals(6, last.type);
        Phone.press(Phone.STAR);
        Phone.await("the fight", () -> !s.dialogOpen);
        last.hp = 1;
        s.player.hp = 19;
        Phone.await("the final boss dies", () -> s.stageCleared, 30000);
        assertFalse(s.finalBossActive);
        s.endTimer = 170;
        Phone.await("the stage is cleared", () -> s.state == 4);
    }
}
