/**
 * Stage 3 spawn data. table[e] is the enemy that event e of GameScreen.thresholdTable[2]
 * spawns: {x from the screen centre, y, unused, type, dropKind}. frames[e] is its script: [2]
 * the last frame, [3] the type, then from frame 1 on three values a frame: move code, duration
 * in ticks and the bullet shape fired at the frame's end (0 none).
 */
public class Stage3Frames {
    /**
     * Frame f reads its three values from index 3f+2, so frame 1 is indices 5..7 and frame 3 is
     * 11..13, and an array is always 3*[2]+5 long, here 14. This script runs move 8 for 60, 60 and
     * 160 ticks, 280 in all, firing shape 14 after each of the first two frames.
     */
    private static final int[] MINE = {0, 0, 3, 20, 0, 8, 60, 14, 8, 60, 14, 8, 160, 0};
    /**
     * Two frames, 48 ticks: 8 ticks of move 11 ending in shape 1, then 40 more of move 11 with no
     * shot.
     */
    private static final int[] BAT = {0, 0, 2, 25, 0, 11, 8, 1, 11, 40, 0};
    /**
     * Shares BAT's type 25 but adds a 20-tick frame on move 13 after its first shot, so it is 14
     * long. The table places it only at negative x offsets and BAT_L, which differs only by move
     * 14 there, only at positive ones.
     */
    private static final int[] BAT_R = {0, 0, 3, 25, 0, 11, 6, 5, 13, 20, 0, 11, 40, 0};
    private static final int[] BAT_L = {0, 0, 3, 25, 0, 11, 6, 5, 14, 20, 0, 11, 40, 0};
    /**
     * Same layout as MINE on move 8, but with shape 5 and frame lengths 45, 45 and 170.
     */
    private static final int[] GUN_BASE = {0, 0, 3, 21, 0, 8, 45, 5, 8, 45, 5, 8, 170, 0};
    /**
     * Ten ticks on move 11, then 16 on move 33 ending in shape 5, then 50 ticks on move 11 with no
     * shot.
     */
    private static final int[] SAUCER = {0, 0, 3, 23, 0, 11, 10, 0, 33, 16, 5, 11, 50, 0};
    private static final int[] GUN_HEAVY = {0, 0, 3, 22, 0, 8, 50, 5, 8, 50, 5, 8, 160, 0};
    /**
     * Four frames, hence 17 long. After shape 5 at the end of frame 2, it runs move 9 where
     * HUNTER_L runs 10, besides 13 against 14 in frame 2. Like the bats, the _R script appears
     * only at negative x.
     */
    private static final int[] HUNTER_R = {0, 0, 4, 24, 0, 11, 10, 0, 13, 12, 5, 9, 10, 0, 11, 50, 0};
    private static final int[] HUNTER_L = {0, 0, 4, 24, 0, 11, 10, 0, 14, 12, 5, 10, 10, 0,
            11, 50, 0};
    /**
     * SAUCER's moves and lengths with type 51 and shape 4 in place of 23 and 5, so it has to stay
     * a separate array.
     */
    private static final int[] SAUCER_BURST = {0, 0, 3, 51, 0, 11, 10, 0, 33, 16, 4, 11, 50, 0};
    /**
     * Twelve frames totalling 175 ticks, so [2] is 12 and the array 41 long. Adding or removing a
     * frame means changing [2] to keep the length at 3*[2]+5.
     */
    private static final int[] BOSS3 = {0, 0, 12, 26, 0, 11, 24, 0, 9, 12, 5, 33, 8, 1, 10, 25, 0,
            33, 8, 5, 9, 12, 0, 11, 8, 1, 33, 10, 5, 12, 8, 0, 33, 10, 5, 33, 10, 1, 12, 40, 0};
    /**
     * Six frames, all on move 8: 71 ticks, then four 25-tick frames alternating shape 5 and no
     * shot, then 200 ticks. Only events 142 and 143 use it, and they spawn at y -12 where the
     * others spawn at -16.
     */
    private static final int[] GUARD = {0, 0, 6, 28, 0, 8, 71, 0, 8, 25, 5, 8, 25, 0, 8, 25, 5,
            8, 25, 0, 8, 200, 0};
    /**
     * Three back-to-back 30- and 20-tick frames on move 33 fire shapes 15, 16 and 17, which no
     * other script here uses, before shape 5 and a closing 60-tick frame on move 12.
     */
    private static final int[] BOSS3_FINAL = {0, 0, 6, 27, 0, 11, 29, 0, 33, 30, 15, 33, 30, 16,
            33, 20, 17, 33, 20, 5, 12, 60, 0};

    /**
     * Row e goes with frames[e], so both arrays must stay 158 long and in step. Each row's type
     * equals [3] of its script: row 59 is type 26 and frames[59] is BOSS3, whose [3] is 26. Only
     * rows 59 and 144 start at y -40 with drop kind 14. EnemyRulesTest expects event 0 to spawn
     * with 8 HP at power level 6, or 12 on hard, and event 59 with 300 at any power level.
     */
    public static final int[][] table = {
            {-66, -16, 0, 20, 0}, // 0
            {-22, -16, 0, 20, 0},
            {22, -16, 0, 20, 0},
            {66, -16, 0, 20, 0},
            {-40, -16, 0, 25, 0},
            {-60, -16, 0, 25, 0},
            {60, -16, 0, 25, 1},
            {0, -16, 0, 21, 0},
            {-50, -16, 0, 23, 0},
            {0, -16, 0, 23, 2},
            {50, -16, 0, 23, 0}, // 10
            {-50, -16, 0, 22, 0},
            {50, -16, 0, 21, 0},
            {-60, -16, 0, 24, 0},
            {60, -16, 0, 24, 0},
            {-30, -16, 0, 24, 0},
            {30, -16, 0, 24, 1},
            {-60, -16, 0, 20, 0},
            {0, -16, 0, 20, 0},
            {60, -16, 0, 20, 0},
            {-30, -16, 0, 23, 0}, // 20
            {30, -16, 0, 23, 0},
            {0, -16, 0, 51, 3},
            {-60, -16, 0, 21, 0},
            {60, -16, 0, 22, 0},
            {-20, -16, 0, 21, 0},
            {20, -16, 0, 22, 0},
            {-50, -16, 0, 25, 0},
            {0, -16, 0, 25, 0},
            {50, -16, 0, 25, 1},
            {0, -16, 0, 51, 0}, // 30
            {-66, -16, 0, 23, 0},
            {-22, -16, 0, 23, 0},
            {22, -16, 0, 23, 0},
            {66, -16, 0, 23, 2},
            {-50, -16, 0, 24, 0},
            {50, -16, 0, 24, 0},
            {-50, -16, 0, 21, 0},
            {50, -16, 0, 22, 4},
            {-60, -16, 0, 25, 0},
            {60, -16, 0, 25, 0}, // 40
            {-70, -16, 0, 20, 0},
            {-35, -16, 0, 20, 0},
            {0, -16, 0, 20, 1},
            {35, -16, 0, 20, 0},
            {70, -16, 0, 20, 0},
            {-66, -16, 0, 23, 0},
            {-22, -16, 0, 23, 0},
            {22, -16, 0, 23, 0},
            {66, -16, 0, 23, 0},
            {-70, -16, 0, 25, 0}, // 50
            {-35, -16, 0, 25, 0},
            {0, -16, 0, 25, 1},
            {35, -16, 0, 25, 0},
            {70, -16, 0, 25, 0},
            {-40, -16, 0, 51, 0},
            {40, -16, 0, 51, 0},
            {-40, -16, 0, 22, 0},
            {40, -16, 0, 22, 2},
            {0, -40, 0, 26, 14},
            {-50, -16, 0, 23, 0}, // 60
            {50, -16, 0, 23, 0},
            {-66, -16, 0, 25, 0},
            {-22, -16, 0, 25, 1},
            {22, -16, 0, 25, 0},
            {66, -16, 0, 25, 0},
            {-40, -16, 0, 24, 0},
            {40, -16, 0, 24, 0},
            {-30, -16, 0, 23, 2},
            {30, -16, 0, 23, 0},
            {0, -16, 0, 51, 0}, // 70
            {-60, -16, 0, 25, 0},
            {60, -16, 0, 25, 0},
            {0, -16, 0, 25, 0},
            {-18, -16, 0, 25, 0},
            {18, -16, 0, 25, 0},
            {-36, -16, 0, 25, 0},
            {36, -16, 0, 25, 0},
            {0, -16, 0, 23, 1},
            {-18, -16, 0, 23, 0},
            {18, -16, 0, 23, 0}, // 80
            {-36, -16, 0, 23, 0},
            {36, -16, 0, 23, 0},
            {-60, -16, 0, 24, 0},
            {-48, -16, 0, 25, 0},
            {-36, -16, 0, 23, 0},
            {-24, -16, 0, 24, 0},
            {-12, -16, 0, 25, 0},
            {0, -16, 0, 24, 2},
            {12, -16, 0, 25, 0},
            {24, -16, 0, 23, 0}, // 90
            {36, -16, 0, 24, 0},
            {48, -16, 0, 25, 0},
            {60, -16, 0, 24, 0},
            {-60, -16, 0, 21, 0},
            {60, -16, 0, 21, 0},
            {-30, -16, 0, 22, 0},
            {30, -16, 0, 22, 0},
            {-10, -16, 0, 20, 0},
            {10, -16, 0, 20, 5},
            {-40, -16, 0, 51, 0}, // 100
            {40, -16, 0, 51, 0},
            {-60, -16, 0, 24, 0},
            {60, -16, 0, 24, 0},
            {-30, -16, 0, 24, 0},
            {30, -16, 0, 24, 1},
            {-60, -16, 0, 20, 0},
            {0, -16, 0, 20, 0},
            {60, -16, 0, 20, 0},
            {-40, -16, 0, 21, 0},
            {40, -16, 0, 21, 0}, // 110
            {-50, -16, 0, 23, 0},
            {0, -16, 0, 23, 2},
            {50, -16, 0, 23, 0},
            {-60, -16, 0, 25, 0},
            {60, -16, 0, 25, 0},
            {-50, -16, 0, 25, 0},
            {0, -16, 0, 25, 0},
            {50, -16, 0, 25, 0},
            {-50, -16, 0, 24, 0},
            {0, -16, 0, 23, 0}, // 120
            {50, -16, 0, 24, 0},
            {-50, -16, 0, 23, 0},
            {0, -16, 0, 23, 1},
            {50, -16, 0, 23, 0},
            {-40, -16, 0, 22, 0},
            {40, -16, 0, 22, 0},
            {-30, -16, 0, 51, 0},
            {30, -16, 0, 51, 0},
            {-60, -16, 0, 25, 0},
            {60, -16, 0, 25, 0}, // 130
            {-50, -16, 0, 25, 0},
            {0, -16, 0, 25, 0},
            {50, -16, 0, 25, 2},
            {-40, -16, 0, 24, 0},
            {40, -16, 0, 24, 0},
            {-20, -16, 0, 23, 0},
            {20, -16, 0, 23, 0},
            {-50, -16, 0, 25, 0},
            {50, -16, 0, 25, 0},
            {-30, -16, 0, 23, 0}, // 140
            {30, -16, 0, 23, 1},
            {-56, -12, 0, 28, 0},
            {56, -12, 0, 28, 0},
            {0, -40, 0, 27, 14},
            {-50, -16, 0, 25, 0},
            {50, -16, 0, 25, 0},
            {-50, -16, 0, 23, 0},
            {0, -16, 0, 23, 2},
            {50, -16, 0, 23, 0},
            {-40, -16, 0, 24, 0}, // 150
            {40, -16, 0, 24, 0},
            {0, -16, 0, 25, 1},
            {-18, -16, 0, 25, 0},
            {18, -16, 0, 25, 0},
            {-36, -16, 0, 25, 0},
            {36, -16, 0, 25, 0},
            {0, -16, 0, 25, 0},
    };

    /**
     * The rows are shared arrays, so editing MINE changes every mine event at once. The event
     * number picks the row: event 22 gets SAUCER_BURST, matching table row 22's type 51 and drop
     * kind 3.
     */
    public static final int[][] frames = {
            MINE, MINE, MINE, MINE, BAT, BAT_R, BAT_L, GUN_BASE, SAUCER, SAUCER, SAUCER, GUN_HEAVY,
            GUN_BASE, HUNTER_R, HUNTER_L, HUNTER_R, HUNTER_L, MINE, MINE, MINE, SAUCER, SAUCER,
            SAUCER_BURST, GUN_BASE, GUN_HEAVY, GUN_BASE, GUN_HEAVY, BAT, BAT, BAT, SAUCER_BURST,
            SAUCER, SAUCER, SAUCER, SAUCER, HUNTER_R, HUNTER_L, GUN_BASE, GUN_HEAVY, BAT_R, BAT_L,
            MINE, MINE, MINE, MINE, MINE, SAUCER, SAUCER, SAUCER, SAUCER, BAT, BAT, BAT, BAT, BAT,
            SAUCER_BURST, SAUCER_BURST, GUN_HEAVY, GUN_HEAVY, BOSS3, SAUCER, SAUCER, BAT, BAT, BAT,
            BAT, HUNTER_R, HUNTER_L, SAUCER, SAUCER, SAUCER_BURST, BAT_R, BAT_L, BAT, BAT, BAT,
            BAT, BAT, SAUCER, SAUCER, SAUCER, SAUCER, SAUCER, HUNTER_R, BAT, SAUCER, HUNTER_L,
            BAT_L, HUNTER_R, BAT, SAUCER, HUNTER_L, BAT_L, HUNTER_R, GUN_BASE, GUN_BASE, GUN_HEAVY,
            GUN_HEAVY, MINE, MINE, SAUCER_BURST, SAUCER_BURST, HUNTER_R, HUNTER_L, HUNTER_R,
            HUNTER_L, MINE, MINE, MINE, GUN_BASE, GUN_BASE, SAUCER, SAUCER, SAUCER, BAT_R, BAT_L,
            BAT, BAT, BAT, HUNTER_R, SAUCER, HUNTER_L, SAUCER, SAUCER, SAUCER, GUN_HEAVY,
            GUN_HEAVY, SAUCER_BURST, SAUCER_BURST, BAT_R, BAT_L, BAT, BAT, BAT, HUNTER_R, HUNTER_L,
            SAUCER, SAUCER, BAT_R, BAT_L, SAUCER, SAUCER, GUARD, GUARD, BOSS3_FINAL, BAT, BAT,
            SAUCER, SAUCER, SAUCER, HUNTER_R, HUNTER_L, BAT, BAT, BAT, BAT, BAT, BAT,
    };
}
