/*
 * Checks the three stages' event tables and enemy scripts against each other and against the game.
 * Every table row needs a script of the same type and the right length. Every event is flown alone
 * to see whether its enemy leaves the screen. Every tile map may only index tiles that its sheet
 * contains.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageDataTest {
    /**
     * In both arrays index m is stage m+1, and row e of a table and script e of frames describe
     * the same event.
     */
    static final int[][][] TABLES = {Stage1Frames.table, Stage2Frames.table, Stage3Frames.table};
    static final int[][][] FRAMES = {Stage1Frames.frames, Stage2Frames.frames, Stage3Frames.frames};

    @Test
    public void everyEventHasAScriptOfItsTypeAndTheBossesStandAtTheAnchors() {
        GameScreen g = Phone.idle();
        for (int m = 0; m < 3; m++) {
            assertEquals(g.thresholdTable[m].length, TABLES[m].length);
            assertEquals(g.thresholdTable[m].length, FRAMES[m].length);
            for (int e = 0; e < TABLES[m].length; e++) {
                int[] script = FRAMES[m][e];
                assertEquals("stage " + (m + 1) + " event " + e, TABLES[m][e][3], script[3]);
                // A script holds five header values plus three per step, with the step count at
                // index 2: four steps give 17 values.
                assertEquals(script[2] * 3 + 5, script.length);
                // Column 4 is only checked to lie within 0 to 14.
                assertTrue(TABLES[m][e][4] >= 0 && TABLES[m][e][4] <= 14);
            }
        }
        // Each triple is a stage index, an event index and the type expected there; for example
        // {1, 61, 15} means stage 2, event 61, type 15.
        int[][] bosses = {{0, 60, 5}, {0, 139, 6}, {1, 61, 15}, {1, 139, 18}, {2, 59, 26}, {2, 144, 27}};
        for (int[] b : bosses) {
            assertEquals(b[2], TABLES[b[0]][b[1]][3]);
        }
    }

    /** Flies event e of a stage by itself; returns the ticks its script lasted, or -1 past 3000. */
    static int fly(GameScreen g, int stage, int e) {
        // The stage, event, boss flags and all 24 enemy slots are reset so that each event flies
        // alone, in slot 0, which is free after the reset.
        g.stage = stage;
        g.eventIndex = e;
        g.midBossActive = false;
        g.finalBossActive = false;
        for (int i = 0; i < 24; i++) {
            g.enemies[i].active = false;
        }
        g.spawnWave();
        Sprite enemy = g.enemies[0];
        for (int t = 0; t < 3000; t++) {
            // Bullets are fresh on every tick, so only this tick's firing shows as active and the
            // pool never fills.
            for (int i = 0; i < 40; i++) {
                g.bullets[i] = new Sprite();
            }
            Phone.call(g, "animateEnemies");
            for (int i = 0; i < 40; i++) {
                if (g.bullets[i].active) {
                    assertTrue("stage " + stage + " event " + e + " fires a configured bullet",
                            g.bullets[i].speed > 0 && g.bullets[i].hitW > 0);
                }
            }
            // An enemy that has gone inactive must be outside the 176×208 screen, so vanishing on
            // screen fails the test.
            if (!enemy.active) {
                assertTrue("stage " + stage + " event " + e + " leaves the screen at " + enemy.x + "," + enemy.y,
                        enemy.y > 208 || enemy.y < 0 || enemy.x < 0 || enemy.x > 176);
                return t;
            }
        }
        // An enemy still active after 3000 ticks must still be on screen.
        assertTrue("stage " + stage + " event " + e + " stays on the screen",
                enemy.y > 0 && enemy.y < 208 && enemy.x > 0 && enemy.x < 176);
        return -1;
    }

    @Test
    public void enemiesFlyTheirScriptsOffTheScreenAndBossesHoldTheirGroundWhileTheyLive() {
        GameScreen g = Phone.idle();
        for (int m = 1; m <= 3; m++) {
            for (int e = 0; e < TABLES[m - 1].length; e++) {
                int ticks = fly(g, m, e);
                // A boss is a special enemy of any type but 28; exactly these must still be flying
                // when fly gives up.
                boolean boss = g.enemies[0].special && g.enemies[0].type != 28;
                assertEquals("stage " + m + " event " + e, boss, ticks < 0);
            }
        }
    }

    @Test
    public void theTileMapsFitTheirSheets() {
        GameScreen g = Phone.start();
        int[][] maps = {LevelTables.tileSetA, LevelTables.tileSetB, LevelTables.tileSetC};
        // Each map needs at least rows × 11 entries, 11 tiles a row: 101 rows need 1111.
        int[] sheets = {87, 103, 120};
        int[] rows = {101, 108, 111};
        for (int i = 0; i < 3; i++) {
            assertTrue(maps[i].length >= rows[i] * 11);
            // Tiles are 16 pixels square: a 64×48 sheet holds 4 × 3 = 12 tiles, so ids 0 to 11 are
            // valid.
            int tiles = (g.images[sheets[i]].getWidth() / 16) * (g.images[sheets[i]].getHeight() / 16);
            for (int tile : maps[i]) {
                assertTrue(tile >= 0 && tile < tiles);
            }
        }
    }
}
