import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that also runs as its own Runnable. The screen size is fixed at 176x208 in
 * the constructor rather than read from the canvas.
 */
public class GameScreen
        extends FullCanvas
        implements Runnable {
    private Dragon dragon;
    private Thread gameThread;
    public boolean active;
    String version = "\u7248\u672c 1\u30020\u30020";
    Font font2;
    final int screenWidth;
    final int screenHeight;
    /**
     * Codes -1 to -7 are the negative key codes a Nokia FullCanvas reports for non-numeric keys:
     * the arrows, select and the two soft keys.
     */
    static final byte KEY_NEG_ONE=-1;
    static final byte KEY_NEG_TWO=-2;
    static final byte KEY_NEG_THREE=-3;
    static final byte KEY_NEG_FOUR=-4;
    static final byte FIRE=-5;
    static final byte KEY_NEG_SIX=-6;
    static final byte KEY_NEG_SEVEN=-7;
    /**
     * 42 and 35 are the character codes of '*' and '#'.
     */
    static final byte KEY_STAR=42;
    static final byte KEY_HASH=35;

    public String registrationCode;
    public String purchaseCodeA;
    public String message;
    /**
     * Three rows of non-decreasing values. Each row ends in 3000, which is larger than every other
     * entry in that row.
     */
    public final int[][] thresholdTable;
    public final int[] anchorX;
    public final int[] anchorY;
    public final int[] spriteSizes;
    public final int[] bossEndFrames;
    public final int[] bossRestartFrames;
    public final int[] bossRestartIndex;
    public String leftText;
    public String rightText;
    public boolean exitRequested;
    public boolean isGameOver;

    public boolean isLoading;
    public boolean dragReleased;
    public int state;
    public int menuIndex;
    public String[] helpItems;
    public String[] dialogLines;
    public int animFrame;
    public int subMenuIndex;
    public int chargeLevel;
    public int[] collectedItems;
    public int energy;
    public boolean ignoreHit;
    public int blinkTimer2;
    public int score;
    public boolean autoSwitch;
    public boolean UP;
    public boolean attacking;
    public boolean LEFT;
    public boolean chargeHeld;
    public boolean RIGHT;
    public boolean DOWN;
    public int bonus;
    public boolean fireLatched;
    public int effectTimer;
    public int flashTimer2;
    public boolean crashing;
    public int burnTimer;
    public boolean bombing;
    public boolean bossSpawned;
    public int mode;
    public int animFrame2;
    public int endTimer;
    public boolean dialogOpen;
    public boolean dialogDone;
    public boolean fadeOut;
    public int blinkTimer;
    public int timer;
    public int cursor;
    public int fireRate;
    public int comboCount;
    public boolean entered;
    public boolean gameOver2;
    public boolean inConfirm;
    public int chargeTicks;
    public boolean bossActive;
    public boolean chargeRelease;
    public boolean gameOver;

    public int stageTimer;
    public int stageStep;
    public int[] stageValues;
    public int[] stageCounts;
    public int scrollX;
    public int scrollY;
    public int scrollStep;
    public int eventIndex;
    public int groundX;
    public int groundY;
    public int groundStep;
    public int skyX;
    public int skyY;
    public int skyStep;
    public int cloudX;
    public int bonusLevel;
    public int holdCount;
    public int cloudY;
    public int cloudStep;
    public int waveCount;
    public int pauseKind;
    public boolean isLevelComplete;
    public int pauseTicks;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public boolean inSubScreen;
    public Sprite player;
    public Sprite[] enemies;
    public Sprite[] bullets2;
    public Sprite[] bullets;
    public Sprite[] effects;
    public int bonusPoints;
    public int attackKind;
    public boolean dead;
    public int flashTimer;
    public boolean flagE;
    public int enemySpeed;
    public int copyIndex;
    public int dirX;
    public int dirY;
    public int attackTimer;
    int coordY;
    protected Image[] images;
    public int chainDrawIndex;
    public int trapTimer;
    public int fogLevel;
    public int gemCount;
    public int accuracy;
    public int accuracyBonus;
    public int bonusPoints2;
    public int magicPower;

    public boolean actionLocked;
    public boolean altMode;
    public int enemyIndex;
    public int baseX;
    public int baseY;
    public boolean flagF;
    public boolean isCrit;
    public int criticalChance;
    public int flashFrame;
    public boolean finished;
    public int slotDepth;
    public boolean scrolling;
    public Sprite[] bulletPool;
    public int enemyIndex2;
    public int frameIndex;
    public boolean isCollided;

    public int lastKey;
    public boolean isLocked;
    public byte[] saveData;
    public int loopCount;
    public short velX;
    public short velY;
    public short offsetX;
    public short offsetY;
    public short shiftX;
    public int frameDelay;
    public final short[] knockbackTable;
    /**
     * The rows differ in length. Every row ends in 8, and every other entry is 0, 1 or 2.
     */
    protected static final byte[][] terrainCosts={
            {1,1,1,0,1,1,1,0,0,2,2,1,2,2,1,1,2,2,2,0,2,2,1,1,2,2,2,0,1,1,8},
            {0,1,1,2,1,0,0,0,1,1,1,0,2,2,2,0,0,2,0,0,2,8},
            {0,0,0,1,1,2,2,2,0,0,0,2,8}};
    /**
     * Shared by all instances. There are seven slots, so valid track numbers are 0 to 6.
     */
    public static Player[] audioPlayers=new Player[7];//声音数组
    public int bossIndex;
    public int level;
    InputStream resourceStream;
    private String statusMessage;
    private Image[] hudImages;
    private Graphics[] hudGraphics;
    protected final Font smallFont;
    protected final Font font;
    protected final Font largeFont;
    protected final Font boldFont;
    int rtn;
    protected RecordStore record;
    protected int level1;
    protected int frameCount;
    protected int pass;
    protected int savedB;
    protected int zmd;
    protected int cursorX;
    protected int cursorY;
    protected int frameTimer;
    protected int menuScroll;
    protected int lastStage;
    public int[] highScores;
    protected static final String[] menuLabelsPlay={
            "\u7ee7\u7eed\u6e38\u620f", "\u5f00\u59cb\u6e38\u620f ",
            "\u8f7d\u5165\u6e38\u620f", "\u5e2e\u52a9",
            "\u5f97\u5206", "\u8bbe\u7f6e", "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};

    protected static final String[] menuLabelsPause={
            "\u7ee7\u7eed\u6e38\u620f", "\u91cd\u65b0\u5f00\u59cb",
            "\u8f7d\u5165\u6e38\u620f", "\u5e2e\u52a9",
            "\u5f97\u5206", "\u8bbe\u7f6e", "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
    protected static final String[] difficultyLabels={
            "\u7b80\u5355\u96be\u5ea6", "\u56f0\u96be\u96be\u5ea6"};

    protected static final String[] levelNames={
            "\u83dc\u5355","\u5173\u5361 1","\u5173\u5361 2","\u5173\u5361 3"};

    protected static final String[] soundOnLabels={
            "\u83dc\u5355","\u58f0\u97f3 \u5f00"};
    protected static final String[] menuLabels={
            "\u83dc\u5355", "\u58f0\u97f3 \u5173"};

    private int hintTimer;
    private int dialogCount;
    private byte lastAction;
    private int frameOffset;

    DirectGraphics directGraphics;
    Graphics backBuffer;
    Image backImage;
    int animFrame3;
    int barWidth;
    int blinkFrame;
    int hintTimer2;

    /**
     * Every field gets a known starting value here. allocate() runs last, after the midlet
     * reference and the six HUD buffers exist.
     */
    public GameScreen(Dragon midlet) {
        screenWidth = 176;
        screenHeight = 208;
        registrationCode = "000000000";
        purchaseCodeA = "SERVICE_CODE_A,GoodLuck!";
        message = "SERVICE_CODE_B,GoodLuck!";
        thresholdTable = new int[][]{
                {15, 30, 45, 60, 80, 100, 120, 130, 170, 170, 180, 210, 220,
                        230, 250, 260, 260, 280, 290, 292, 294, 320, 322, 324,
                        340, 340, 340, 340, 350, 352, 354, 380, 382, 384, 400,
                        400, 400, 400, 410, 412, 414, 440, 442, 444, 470, 472,
                        474, 500, 502, 504, 530, 540, 550, 560, 570, 580, 585,
                        610, 615, 620, 670, 710, 712, 714, 740, 742, 744, 744,
                        790, 800, 805, 806, 840, 850, 855, 865, 870, 885, 900,
                        915, 950, 950, 950, 950, 950, 985, 985, 985, 985, 985,
                        1030, 1032, 1034, 1060, 1062, 1064, 1090, 1092, 1094,
                        1120, 1122, 1124, 1130, 1130, 1130, 1130, 1130, 1170,
                        1170, 1170, 1170, 1170, 1170, 1210, 1210, 1210, 1210,
                        1210, 1290, 1293, 1293, 1296, 1296, 1299, 1299, 1350,
                        1353, 1353, 1356, 1356, 1359, 1359, 1410, 1413, 1413,
                        1416, 1416, 1419, 1419, 1600, 1630, 1632, 1634, 1670,
                        1672, 1674, 1680, 1680, 1680, 1680, 1680, 1730, 1730,
                        1730, 1730, 1730, 1760, 1763, 1763, 1766, 1766, 1769,
                        1769, 1810, 1812, 1814, 1840, 1842, 1844, 1860, 1863,
                        1863, 1866, 1866, 1869, 1869, 3000},
                {40, 65, 65, 120, 140, 160, 220, 220, 250, 260, 280, 280, 300,
                        300, 330, 330, 330, 330, 380, 384, 394, 404, 414, 430,
                        435, 440, 440, 440, 445, 450, 455, 460, 460, 460, 480,
                        480, 510, 515, 520, 525, 530, 535, 540, 540, 540, 545,
                        550, 555, 560, 565, 570, 575, 580, 585, 590, 595, 600,
                        605, 670, 670, 670, 670, 760, 790, 800, 800, 820, 820,
                        860, 863, 863, 866, 866, 940, 940, 970, 970, 990, 990,
                        1080, 1085, 1090, 1095, 1100, 1105, 1110, 1115, 1120,
                        1125, 1130, 1135, 1155, 1155, 1185, 1185, 1200, 1200,
                        1200, 1220, 1223, 1223, 1226, 1226, 1240, 1243, 1243,
                        1246, 1246, 1270, 1275, 1280, 1285, 1290, 1295, 1300,
                        1300, 1305, 1310, 1315, 1320, 1325, 1330, 1335, 1340,
                        1345, 1350, 1355, 1360, 1365, 1370, 1370, 1370, 1390,
                        1390, 1400, 1400, 1550, 1550, 1550, 1550, 1680, 1690,
                        1730, 1730, 1800, 1805, 1810, 1815, 1820, 1825, 1850,
                        1853, 1853, 1856, 1856, 3000},
                {40, 40, 40, 40, 60, 65, 65, 70, 90, 90, 90, 140, 145, 170,
                        170, 175, 175, 180, 180, 180, 185, 185, 189, 220, 230,
                        240, 250, 290, 300, 310, 330, 350, 350, 350, 350, 400,
                        400, 420, 420, 440, 440, 475, 475, 475, 475, 475, 495,
                        495, 495, 495, 515, 515, 515, 515, 515, 600, 600, 620,
                        620, 780, 810, 810, 850, 850, 850, 850, 880, 880, 900,
                        900, 920, 940, 960, 1000, 1003, 1003, 1006, 1006, 1140,
                        1143, 1143, 1146, 1146, 1150, 1159, 1170, 1188, 1200,
                        1225, 1240, 1242, 1259, 1266, 1278, 1280, 1280, 1285,
                        1285, 1290, 1290, 1350, 1350, 1370, 1370, 1390, 1390,
                        1400, 1400, 1400, 1410, 1410, 1420, 1420, 1420, 1430,
                        1430, 1450, 1450, 1450, 1480, 1480, 1480, 1530, 1530,
                        1530, 1550, 1550, 1570, 1570, 1590, 1590, 1600, 1600,
                        1600, 1630, 1630, 1650, 1650, 1776, 1776, 1801, 1801,
                        1818, 1818, 1890, 1930, 1930, 1960, 1960, 1960, 1990,
                        1990, 2000, 2005, 2005, 2010, 2010, 3000}};
        anchorX = new int[]{934, 980, 1050};
        anchorY = new int[]{671, 710, 800};
        spriteSizes = new int[]{61, 62, 60};
        bossEndFrames = new int[]{1900, 1870, 2020};
        bossRestartFrames = new int[]{1629, 1631, 1920};
        bossRestartIndex = new int[]{140, 140, 145};
        // Casting wraps the hex values into signed shorts, so 0xffe5 becomes -27 while 0x000c
        // stays 12. The table mixes both signs.
        knockbackTable = new short[]{
                (short)0xffe5, (short)0x000c, (short)0x0023,
                (short)0xffdd, (short)0x0013, (short)0x001b, (short)0xfff4, (short)0xfffc, (short)0x0004, (short)0xffed
        };

        // Face and style 0 are FACE_SYSTEM and STYLE_PLAIN in MIDP, so the first three fonts
        // differ only in size.
        smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
        font = Font.getFont(0, 0, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(0, 0, Font.SIZE_LARGE);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

        font2 = Font.getDefaultFont();

        leftText = null;
        rightText = null;
        exitRequested=false;
        isGameOver=false;


        isLoading = false;


        dragReleased = false;

        state = 0;
        menuIndex = 0;
        helpItems = null;
        dialogLines = null;
        animFrame = 0;

        ignoreHit = false;
        blinkTimer2 = 0;

        score = 0;
        autoSwitch = false;
        UP = false;
        attacking = false;
        LEFT = false;
        chargeHeld = false;
        RIGHT = false;
        DOWN = false;

        bonus = 0;
        fireLatched = false;
        flashTimer2 = 0;
        crashing = false;
        burnTimer = 0;
        bombing = false;
        bossSpawned = false;

        animFrame2 = 0;

        dialogOpen = false;
        dialogDone = false;
        fadeOut = false;
        blinkTimer = 0;

        timer = 0;
        cursor = 1;
        fireRate = 1;
        comboCount = 0;
        gameOver2 = false;
        inConfirm = false;
        chargeTicks = 0;
        bossActive = false;
        chargeRelease = false;
        gameOver = false;

        eventIndex = 0;
        bonusLevel = 0;


        holdCount = 0;
        pauseKind = 0;
        isLevelComplete = false;

        pauseTicks = 0;
        flagA = false;
        flagB = false;
        flagC = false;
        inSubScreen = false;
        player = null;
        enemies= null;
        bullets2= null;
        bullets=null;
        effects=null;
        bonusPoints=0;
        dead=false;
        flashTimer=0;
        flagE =false;
        actionLocked=false;
        altMode=false;
        flagF=false;
        isCrit=false;
        finished=false;
        bulletPool=null;
        isCollided=false;
        isLocked=false;
        // Four bytes, all zero at start. Index 1 is the sound switch read by playTrack and index 2
        // the difficulty read by configureEnemy. Until other values are written, sound is off and
        // the lower hit-point figures apply.
        saveData=new byte[4];
        bossIndex=0;
        level=0;
        resourceStream=null;
        statusMessage = "now ok";

        hudImages = new Image[6];
        hudGraphics = new Graphics[6];
        // Leaves room for one line of the medium font plus one pixel at the bottom. With a
        // 16-pixel font this gives 191.
        coordY = 208
                - font.getHeight() - 1;
        images = new Image[140];
        dragon = null;
        active = true;
        highScores = new int[5];
        dialogCount=0;
        lastAction=0;
        frameOffset=0;
        animFrame3=0;
        barWidth=0;
        blinkFrame=0;


        dragon = midlet;
        // These are mutable 176x48 images, so each can be drawn into through the Graphics kept
        // alongside it.
        for (int i = 0; i < 6; ++i) {
            hudImages[i] = Image.createImage(176, 48);
            hudGraphics[i] = hudImages[i].getGraphics();
        }
        allocate();
    }

    /**
     * Plays one of the seven shared players, first stopping whichever one bossIndex names.
     */
    public void playTrack(int track) {
        // tracks 5 and 6 are not restarted while already playing
        if ((track == 5) && (bossIndex == 5)) {
            return;
        }
        if ((track == 6) && (bossIndex == 6)) {
            return;
        }
        // Negative numbers are rejected before anything is stopped, so a negative request leaves
        // the current track playing.
        if (track < 0) {
            return;
        }
        stopTrack();
        // level records the request even when sound is off and nothing starts.
        level = track;
        //若声音开关为关，就直接返回。
        if (saveData[1] == 0) {
            return;
        }
        // Any failure here is swallowed, including a null player or a track of 7 or more.
        // bossIndex changes only after start() returns, so it keeps naming the last track that did
        // start.
        try {
            audioPlayers[track].start();  //声音的开始
            bossIndex = track;
        } catch (Exception e) {
        }
    }

    public void stopTrack() {

        // bossIndex starts at 0, so the first call stops slot 0. A null slot only throws an
        // exception, which is ignored here.
        if (bossIndex >= 0) {
            try {
                audioPlayers[bossIndex].stop();
            } catch (Exception e) {
            }
        }
    }

    // fills the first free enemy slot with the current entry of the stage's spawn table
    public void spawnWave() {
        // Scans the 24 slots from the start and fills at most one. enemyIndex2 is left on that
        // slot because configureEnemy writes through it. If all 24 slots are active, nothing
        // spawns and enemyIndex2 ends at 24.
        enemyIndex2 = 0;

        while (enemyIndex2 < 24) {
            if (!enemies[enemyIndex2].active) {
                // For a mode outside 1 to 3, the slot keeps whatever type it had before.
                switch (mode) {
                    case 1:
                        enemies[enemyIndex2].type = ActorFrames.table
                                [eventIndex][3];
                        break;
                    case 2:
                        enemies[enemyIndex2].type = EnemyFrames.table[eventIndex][3];
                        break;
                    case 3:
                        enemies[enemyIndex2].type = BossFrames.table[eventIndex][3];
                        break;
                    default:
                        break;
                }
                // An unknown type returns without calling configureEnemy, having changed only the
                // slot's type.
                switch (enemies[enemyIndex2].type) {
                    case 0:
                        configureEnemy(6, 7, 1, 3, 0, 1500);
                        return;
                    case 1:
                        configureEnemy(8, 10, 1, 3, 0, 1850);
                        return;
                    case 2:
                    case 7:
                        configureEnemy(8, 9, 1, 3, 0, 2200);
                        return;
                    case 3:
                    case 8:
                        configureEnemy(12, 6, 5, 3, 2, 2430);
                        return;
                    case 4:
                        configureEnemy(10, 5, 6, 3, 3, 2740);
                        return;
                    // Types 5, 15 and 26 also set actionLocked and switch to track 2 unless a
                    // sub-screen is showing; type 5 additionally needs state 3. Types 6, 18 and 27
                    // set altMode instead and play nothing. Each of these six records its slot in
                    // enemyIndex.
                    case 5:
                        configureEnemy(16, 15, 2, 120, 0, 24000);
                        enemies[enemyIndex2].special = true;
                        actionLocked = true;
                        enemyIndex = enemyIndex2;
                        if ((state == 3) && (!inSubScreen)) {
                            playTrack(2);
                        }
                        return;
                    case 6:
                        configureEnemy(15, 20, 3, 180, 5, 50000);
                        enemies[enemyIndex2].special = true;
                        altMode = true;
                        enemyIndex = enemyIndex2;
                        return;
                    case 10:
                        configureEnemy(5, 17, 6, 3, 0, 2000);
                        return;
                    case 11:
                        configureEnemy(7, 27, 2, 5, 0, 2350);
                        return;
                    case 12:
                        configureEnemy(12, 27, 2, 7, 0, 2700);
                        enemies[enemyIndex2].phase = 0;
                        return;
                    case 13:
                    case 14:
                    case 25:
                        configureEnemy(11, 8, 5, 3, 4, 1930);
                        return;
                    case 15:
                        configureEnemy(7, 45, 2, 240, 0, 29000);
                        enemies[enemyIndex2].special = true;
                        enemyIndex = enemyIndex2;
                        actionLocked = true;
                        if (!inSubScreen) {
                            playTrack(2);
                        }
                        return;
                    // Types 16, 17, 19 and 28 are marked special but do not take over enemyIndex.
                    case 16:
                        configureEnemy(7, 7, 2, 10000, 0, 5000);
                        enemies[enemyIndex2].special = true;
                        return;
                    case 17:
                        configureEnemy(6, 6, 2, 10000, 0, 7000);
                        enemies[enemyIndex2].special = true;
                        return;
                    case 18:
                        configureEnemy(8, 75, 2, 240, 0, 60000);
                        enemies[enemyIndex2].special = true;
                        enemyIndex = enemyIndex2;
                        altMode = true;
                        return;
                    case 19:
                        configureEnemy(8, 8, 2, 10000, 0, 20000);
                        enemies[enemyIndex2].special = true;
                        enemies[enemyIndex2].counter = 0;
                        return;
                    case 20:
                        configureEnemy(5, 5, 0, 4, 0, 3000);
                        return;
                    case 21:
                        configureEnemy(8, 9, 2, 8, 0, 3350);
                        return;
                    case 22:
                        configureEnemy(8, 9, 2, 10, 0, 3700);
                        return;
                    case 23:
                    case 51:
                        configureEnemy(10, 5, 5, 4, 6, 3930);
                        enemies[enemyIndex2].phase = 0;
                        return;
                    case 24:
                        configureEnemy(8, 8, 5, 5, 6, 3240);
                        enemies[enemyIndex2].phase = 0;
                        return;
                    case 26:
                        configureEnemy(23, 31, 3, 300, 6, 34000);
                        enemies[enemyIndex2].special = true;
                        enemyIndex = enemyIndex2;
                        frameDelay = 0;
                        actionLocked = true;
                        if (!inSubScreen) {
                            playTrack(2);
                        }
                        return;
                    case 27:
                        configureEnemy(30, 30, 3, 720, 0, 75000);
                        enemies[enemyIndex2].special = true;
                        enemyIndex = enemyIndex2;
                        altMode = true;
                        return;
                    case 28:
                        configureEnemy(6, 6, 0, 110, 0, 10000);
                        enemies[enemyIndex2].special = true;
                        return;
                    default:
                        return;
                }
            }
            enemyIndex2++;
        }
    }

    /**
     * Types not listed fall through to 0, the same tier as types 1 to 4, 7 and 8. Tiers above 1
     * are exempt from the player.index scaling in configureEnemy.
     */
    public int getEnemyTier(int type) {
        switch (type) {
            case 13:
            case 14:
            case 10:
            case 11:
            case 25:
            case 12:
            case 16:
            case 19:
            case 17:
            case 51:
            case 23:
            case 20:
            case 21:
            case 22:
            case 24:
            case 0:
            case 28:
                return 1;
            case 8:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
                return 0;
            case 5:
            case 6:
                return 2;
            case 18:
            case 27:
            case 15:
            case 26:
                return 3;
        }
        return 0;
    }

    /**
     * A fixed set of types. Every other value, including unknown ones, gives false.
     */
    public boolean isFlyingEnemy(int type) {
        switch (type) {
            case 26:
            case 13:
            case 14:
            case 25:
            case 23:
            case 6:
            case 8:
            case 3:
            case 4:
            case 51:
            case 24:
                return true;
        }
        return false;
    }

    /**
     * Reads enemyIndex2 and eventIndex as spawnWave sets them, so both must point at the slot and
     * table row being filled before this is called. Position and pattern come from the current
     * mode's table row, with the table x shifted by 88.
     */
    public void configureEnemy(int width, int height, int speed, int hitPoints, int attackType, int score) {
        switch (mode) {
            case 1:
                enemies[enemyIndex2].setPosition(
                        ActorFrames.table[eventIndex][0] + 88,
                        ActorFrames.table[eventIndex][1]);
                enemies[enemyIndex2].pattern = ActorFrames.table[eventIndex][4];
                break;
            case 2:
                enemies[enemyIndex2].setPosition(
                        EnemyFrames.table[eventIndex][0] + 88,
                        EnemyFrames.table[eventIndex][1]);
                enemies[enemyIndex2].pattern = EnemyFrames.table[eventIndex][4];
                break;
            case 3:
                enemies[enemyIndex2].setPosition(
                        BossFrames.table[eventIndex][0] + 88,
                        BossFrames.table[eventIndex][1]);
                enemies[enemyIndex2].pattern = BossFrames.table[eventIndex][4];
                break;
            default:
                break;
        }
        enemies[enemyIndex2].index = eventIndex;
        enemies[enemyIndex2].width = width;
        enemies[enemyIndex2].height = height;
        enemies[enemyIndex2].speed = speed;
        enemies[enemyIndex2].attackType = attackType;
        // Integer division, so 1500 gives 15 points and 24000 gives 240.
        enemies[enemyIndex2].points = (score / 100);
        // hit points grow with the difficulty setting and, in stage 3, with the player's index
        if (saveData[2] == 0) {
            // In modes 1 and 2, and for tiers 2 and 3, only the difficulty byte matters. The
            // player.index thresholds of 3 and 6 raise hit points only for tier 0 and 1 types in
            // mode 3 and above.
            if ((mode < 3) || (getEnemyTier(enemies[enemyIndex2].type) > 1)) {
                enemies[enemyIndex2].hitPoints = hitPoints;
            } else if (player.index < 3) {
                enemies[enemyIndex2].hitPoints = hitPoints;
            } else if (player.index < 6) {
                enemies[enemyIndex2].hitPoints = (hitPoints * 3 / 2);
            } else {
                enemies[enemyIndex2].hitPoints = (hitPoints * 2);
            }
        }else if ((mode < 3) || (getEnemyTier(enemies[enemyIndex2].type) > 1)) {
            // A difficulty other than 0 multiplies every case by a further 3/2, so the top factor
            // becomes 3 instead of 2.
            enemies[enemyIndex2].hitPoints = (hitPoints * 3 / 2);
        } else if (player.index < 3) {
            enemies[enemyIndex2].hitPoints = (hitPoints * 3 / 2);
        } else if (player.index < 6) {
            enemies[enemyIndex2].hitPoints = (hitPoints * 9 / 4);
        } else {
            enemies[enemyIndex2].hitPoints = (hitPoints * 3);
        }
    }

    /**
     * Moves the player 3 pixels along one axis per call, y before x, and stops once both axes are
     * within 2 pixels of the target. For example, y=20 heading to 12 goes to 17, then 14, and
     * stays at 14. The 2-pixel dead zone keeps the 3-pixel steps from bouncing back and forth
     * across the target.
     */
    public void moveTowardsTarget(int targetX, int targetY) {
        if (player.y >= targetY + 3) {
            player.y -= 3;
            return;
        }
        if (player.y <= targetY - 3) {
            player.y += 3;
            return;
        }
        if (player.x >= targetX + 3) {
            player.x -= 3;
            return;
        }
        if (player.x <= targetX - 3) {
            player.x += 3;
            return;
        }
    }

    /**
     * Returns false while the player is hurt with hurtTimer above 13. Otherwise it returns true
     * unless flagE is set. In that case it is true only when flashTimer % 8 is 2 to 7, which is 6
     * of every 8 ticks, and false for any negative flashTimer.
     */
    public boolean canSpawn() {
        if (player.hurt) {
            if (player.hurtTimer > 13) {
                return false;
            }
        }
        if (!flagE) {
            return true;
        }
        return flashTimer % 8 >= 2;
    }

    public int absDiff(int first, int second) {
        if (first >= second) {
            return first - second;
        }
        return second - first;
    }

}
