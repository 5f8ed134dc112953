import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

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
    Font defaultFont;
    final int screenWidth;
    final int screenHeight;
    /**
     * Codes -1 to -7 are the negative key codes a Nokia FullCanvas reports for non-numeric keys:
     * the arrows, select and the two soft keys.
     */
    static final byte KEY_UP=-1;
    static final byte KEY_DOWN=-2;
    static final byte KEY_LEFT=-3;
    static final byte KEY_RIGHT=-4;
    static final byte KEY_SELECT=-5;
    static final byte KEY_LEFT_SOFT=-6;
    static final byte KEY_RIGHT_SOFT=-7;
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
    public final int[] midBossEndFrames;
    public final int[] midBossRestartFrames;
    public final int[] midBossRestartIndex;
    public final int[] bossEndFrames;
    public final int[] bossRestartFrames;
    public final int[] bossRestartIndex;
    public String leftText;
    public String rightText;
    public boolean loadRequested;
    public boolean newGameRequested;

    public boolean isLoading;
    public boolean chargeKeyReleased;
    public int state;
    public int returnState;
    public String[] helpItems;
    public String[] dialogLines;
    public int animFrame;
    public int subMenuIndex;
    public int scrollOffset;
    public int[] collectedItems;
    public int pressedKey;
    public boolean tallyKeyPressed;
    public int tallyTicks;
    public int refireTicks;
    public boolean switchKeyHeld;
    public boolean upHeld;
    public boolean useKeyHeld;
    public boolean leftHeld;
    public boolean chargeHeld;
    public boolean rightHeld;
    public boolean downHeld;
    public int itemCount;
    public boolean moving;
    public int shieldTimer;
    public int flashTimer2;
    public boolean crashing;
    public int bombTimer;
    public boolean bombing;
    public boolean chainSwinging;
    public int stage;
    public int scrollTicks;
    public int endTimer;
    public boolean dialogOpen;
    public boolean approachingBoss;
    public boolean fadeOut;
    public int crashStep;
    public int timer;
    public int cursor;
    public int selectedLevel;
    public int settingsCursor;
    public boolean gameMenuOpen;
    public boolean levelListOpen;
    public boolean settingsOpen;
    public int chargeTicks;
    public boolean chargeArmed;
    public boolean chargeFull;
    public boolean wingsActive;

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
    public int selectedSlot;
    public int holdCount;
    public int cloudY;
    public int cloudStep;
    public int waveCount;
    public int dialogKind;
    public boolean resetRequested;
    public int pausedState;
    public boolean powerUpGlow;
    public boolean healPickedUp;
    public boolean shieldActive;
    public boolean gameOverShown;
    public Sprite player;
    public Sprite[] enemies;
    public Sprite[] playerShots;
    public Sprite[] bullets;
    public Sprite[] pickups;
    public int bonusPoints;
    public int reachLevel;
    public boolean stageCleared;
    public int flashTimer;
    public boolean invulnerable;
    public int burstCount;
    public int burstIndex;
    public int dirX;
    public int dirY;
    public int chainStep;
    int softKeyBarTop;
    protected Image[] images;
    public int chainDrawIndex;
    public int trapTimer;
    public int wavesSpawned;
    public int killCount;
    public int accuracy;
    public int accuracyBonus;
    public int lifeBonus;
    public int baseScore;

    public boolean midBossActive;
    public boolean finalBossActive;
    public int bossSlot;
    public int beamX;
    public int beamY;
    public boolean beamActive;
    public boolean mainMenuOpen;
    public int hitDamage;
    public int flashFrame;
    public boolean finished;
    public int slotDepth;
    public boolean scrolling;
    public Sprite[] explosions;
    public int enemyIndex2;
    public int moveCode;
    public boolean newGameDifficultyOpen;

    public int loadDifficulty;
    public boolean loadDifficultyOpen;
    public byte[] saveData;
    public int loopCount;
    public short velX;
    public short velY;
    public short offsetX;
    public short offsetY;
    public short shiftX;
    public int shotOffsetIndex;
    public final short[] shotOffsetsX;
    /**
     * The rows differ in length. Every row ends in 8, and every other entry is 0, 1 or 2.
     */
    protected static final byte[][] dialogSpeakers={
            {1,1,1,0,1,1,1,0,0,2,2,1,2,2,1,1,2,2,2,0,2,2,1,1,2,2,2,0,1,1,8},
            {0,1,1,2,1,0,0,0,1,1,1,0,2,2,2,0,0,2,0,0,2,8},
            {0,0,0,1,1,2,2,2,0,0,0,2,8}};
    /**
     * Shared by all instances. There are seven slots, so valid track numbers are 0 to 6.
     */
    public static Player[] audioPlayers=new Player[7];//声音数组
    public int currentTrack;
    public int requestedTrack;
    InputStream resourceStream;
    private String statusMessage;
    private Image[] stripImages;
    private Graphics[] stripGraphics;
    protected final Font smallFont;
    protected final Font font;
    protected final Font largeFont;
    protected final Font boldFont;
    int rtn;
    protected RecordStore record;
    protected int level1;
    protected int savedPoints;
    protected int pass;
    protected int savedItem1;
    protected int zmd;
    protected int savedItem3;
    protected int savedItem4;
    protected int savedItemCount;
    protected int savedSelectedSlot;
    protected int savedHp;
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
    protected static final String[] soundOffLabels={
            "\u83dc\u5355", "\u58f0\u97f3 \u5173"};

    private int helpScroll;
    private int dialogCount;
    private byte lastAction;
    private int frameOffset;

    DirectGraphics directGraphics;
    Graphics backBuffer;
    Image backImage;
    int bossBarBlink;
    int barWidth;
    int blinkFrame;
    int buyHintTimer;

    Font font1;
    public int[] bonusValues;

    public int collisionIndex;

    public String text;
    public int moveTicks;
    public int wingStep;
    public int[] shotSlots;
    public int[] burstSlots;
    public int activeIndex;
    public int bulletIndex;
    public int dropSlot;
    public int shiftIndex;
    public int stageFrame;
    public int counter;
    public int itemUseTicks;
    public static Player[] soundPlayers = new Player[7];
    public int stepCount;
    int dropCount;
    protected int savedItem2;
    public int[] counters;
    public int pickupIndex;
    public int collectIndex;
    int streamPos;
    int keyCode;
    protected int selectedIndex;
    public int spriteIndex;
    public short frameDuration;
    public short shotShape;
    public short frameType;
    public short lastFrame;
    int tickCounter;
    protected RecordStore recordStore;
    protected int timer1;
    protected int timer2;
    public int[] coordX;
    public int newGameDifficulty;
    public int tallyStep;
    public int drawCount;
    protected int savedPowerLevel;
    protected int savedItem0;
    Graphics g;
    public int playerFrame;            // player animation frame 0..11
    public int wingSegment;
    public int[] values;
    /**
     * Scratch index shared by drawNumber, drawBackground, drawPlayerShots and
     * drawExplosions. spawnEnemyExplosion, drawSmallExplosion and drawLargeExplosion read it as the
     * current enemies index. Calling one of the writers inside a loop over actorIndex overwrites
     * the caller's position.
     */
    public int actorIndex;                  // shared loop index
    public int segmentIndex;
    public int loadState;
    public int position;
    private byte newestStrip;
    private int ringFrame;
    DirectGraphics screenGraphics;
    Graphics scratchGraphics;
    Image scratchImage;

    String versionText = "\u7248\u672c 1\u30020\u30020";
    public int slotIndex;
    public boolean flagD;
    public boolean gameStartFlag;
    int charIndex;
    private Dragon midlet;
    protected int menuTop;
    protected int menuCount;
    protected int menuX;
    protected int menuY;
    protected static final String[] levelMenuItems = {"\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3"};
    protected static final String[] soundMenuItems = {"\u83dc\u5355", "\u58f0\u97f3 \u5173"};
    private int menuCursor;
    Image backgroundImage;
    private int bossCooldown;
    public int itemSwitchTicks;
    public boolean skipIntro;
    public int dialogTicks;

    /**
     * Every field gets a known starting value here. allocate() runs last, after the midlet
     * reference and the six background strip buffers exist.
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
        midBossEndFrames = new int[]{934, 980, 1050};
        midBossRestartFrames = new int[]{671, 710, 800};
        midBossRestartIndex = new int[]{61, 62, 60};
        bossEndFrames = new int[]{1900, 1870, 2020};
        bossRestartFrames = new int[]{1629, 1631, 1920};
        bossRestartIndex = new int[]{140, 140, 145};
        // Casting wraps the hex values into signed shorts, so 0xffe5 becomes -27 while 0x000c
        // stays 12. The table mixes both signs.
        shotOffsetsX = new short[]{
                (short)0xffe5, (short)0x000c, (short)0x0023,
                (short)0xffdd, (short)0x0013, (short)0x001b, (short)0xfff4, (short)0xfffc, (short)0x0004, (short)0xffed
        };

        // The first three fonts differ only in size.
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

        defaultFont = Font.getDefaultFont();

        leftText = null;
        rightText = null;
        loadRequested=false;
        newGameRequested=false;


        isLoading = false;


        chargeKeyReleased = false;

        state = 0;
        returnState = 0;
        helpItems = null;
        dialogLines = null;
        animFrame = 0;

        tallyKeyPressed = false;
        tallyTicks = 0;

        refireTicks = 0;
        switchKeyHeld = false;
        upHeld = false;
        useKeyHeld = false;
        leftHeld = false;
        chargeHeld = false;
        rightHeld = false;
        downHeld = false;

        itemCount = 0;
        moving = false;
        flashTimer2 = 0;
        crashing = false;
        bombTimer = 0;
        bombing = false;
        chainSwinging = false;

        scrollTicks = 0;

        dialogOpen = false;
        approachingBoss = false;
        fadeOut = false;
        crashStep = 0;

        timer = 0;
        cursor = 1;
        selectedLevel = 1;
        settingsCursor = 0;
        levelListOpen = false;
        settingsOpen = false;
        chargeTicks = 0;
        chargeArmed = false;
        chargeFull = false;
        wingsActive = false;

        eventIndex = 0;
        selectedSlot = 0;


        holdCount = 0;
        dialogKind = 0;
        resetRequested = false;

        pausedState = 0;
        powerUpGlow = false;
        healPickedUp = false;
        shieldActive = false;
        gameOverShown = false;
        player = null;
        enemies= null;
        playerShots= null;
        bullets=null;
        pickups=null;
        bonusPoints=0;
        stageCleared=false;
        flashTimer=0;
        invulnerable =false;
        midBossActive=false;
        finalBossActive=false;
        beamActive=false;
        mainMenuOpen=false;
        finished=false;
        explosions=null;
        newGameDifficultyOpen=false;
        loadDifficultyOpen=false;
        // Four bytes, all zero at start. Index 1 is the sound switch read by playTrack and index 2
        // the difficulty read by configureEnemy. Until other values are written, sound is off and
        // the lower hit-point figures apply.
        saveData=new byte[4];
        currentTrack=0;
        requestedTrack=0;
        resourceStream=null;
        statusMessage = "now ok";

        stripImages = new Image[6];
        stripGraphics = new Graphics[6];
        // Leaves room for one line of the medium font plus one pixel at the bottom. With a
        // 16-pixel font this gives 191.
        softKeyBarTop = screenHeight
                - font.getHeight() - 1;
        images = new Image[140];
        dragon = null;
        active = true;
        highScores = new int[5];
        dialogCount=0;
        lastAction=0;
        frameOffset=0;
        bossBarBlink=0;
        barWidth=0;
        blinkFrame=0;


        dragon = midlet;
        // These are mutable 176x48 images, so each can be drawn into through the Graphics kept
        // alongside it.
        for (int i = 0; i < 6; ++i) {
            stripImages[i] = Image.createImage(screenWidth, 48);
            stripGraphics[i] = stripImages[i].getGraphics();
        }
        allocate();
    }

    /**
     * Plays one of the seven shared players, first stopping whichever one currentTrack names.
     */
    public void playTrack(int track) {
        // tracks 5 and 6 are not restarted while already playing
        if ((track == 5) && (currentTrack == 5)) {
            return;
        }
        if ((track == 6) && (currentTrack == 6)) {
            return;
        }
        // Negative numbers are rejected before anything is stopped, so a negative request leaves
        // the current track playing.
        if (track < 0) {
            return;
        }
        stopTrack();
        // requestedTrack records the request even when sound is off and nothing starts.
        requestedTrack = track;
        //若声音开关为关，就直接返回。
        if (saveData[1] == 0) {
            return;
        }
        // Any failure here is swallowed, including a null player or a track of 7 or more.
        // currentTrack changes only after start() returns, so it keeps naming the last track that did
        // start.
        try {
            audioPlayers[track].start();  //声音的开始
            currentTrack = track;
        } catch (Exception e) {
        }
    }

    public void stopTrack() {

        // currentTrack starts at 0, so the first call stops slot 0. A null slot only throws an
        // exception, which is ignored here.
        if (currentTrack >= 0) {
            try {
                audioPlayers[currentTrack].stop();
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
                // For a stage outside 1 to 3, the slot keeps whatever type it had before.
                switch (stage) {
                    case 1:
                        enemies[enemyIndex2].type = Stage1Frames.table
                                [eventIndex][3];
                        break;
                    case 2:
                        enemies[enemyIndex2].type = Stage2Frames.table[eventIndex][3];
                        break;
                    case 3:
                        enemies[enemyIndex2].type = Stage3Frames.table[eventIndex][3];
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
                    // Types 5, 15 and 26 also set midBossActive and switch to track 2 unless a
                    // sub-screen is showing; type 5 additionally needs state 3. Types 6, 18 and 27
                    // set finalBossActive instead and play nothing. Each of these six records its slot in
                    // bossSlot.
                    case 5:
                        configureEnemy(16, 15, 2, 120, 0, 24000);
                        enemies[enemyIndex2].special = true;
                        midBossActive = true;
                        bossSlot = enemyIndex2;
                        if ((state == 3) && (!gameOverShown)) {
                            playTrack(2);
                        }
                        return;
                    case 6:
                        configureEnemy(15, 20, 3, 180, 5, 50000);
                        enemies[enemyIndex2].special = true;
                        finalBossActive = true;
                        bossSlot = enemyIndex2;
                        return;
                    case 10:
                        configureEnemy(5, 17, 6, 3, 0, 2000);
                        return;
                    case 11:
                        configureEnemy(7, 27, 2, 5, 0, 2350);
                        return;
                    case 12:
                        configureEnemy(12, 27, 2, 7, 0, 2700);
                        enemies[enemyIndex2].animFrame = 0;
                        return;
                    case 13:
                    case 14:
                    case 25:
                        configureEnemy(11, 8, 5, 3, 4, 1930);
                        return;
                    case 15:
                        configureEnemy(7, 45, 2, 240, 0, 29000);
                        enemies[enemyIndex2].special = true;
                        bossSlot = enemyIndex2;
                        midBossActive = true;
                        if (!gameOverShown) {
                            playTrack(2);
                        }
                        return;
                    // Types 16, 17, 19 and 28 are marked special but do not take over bossSlot.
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
                        bossSlot = enemyIndex2;
                        finalBossActive = true;
                        return;
                    case 19:
                        configureEnemy(8, 8, 2, 10000, 0, 20000);
                        enemies[enemyIndex2].special = true;
                        enemies[enemyIndex2].link = 0;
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
                        enemies[enemyIndex2].animFrame = 0;
                        return;
                    case 24:
                        configureEnemy(8, 8, 5, 5, 6, 3240);
                        enemies[enemyIndex2].animFrame = 0;
                        return;
                    case 26:
                        configureEnemy(23, 31, 3, 300, 6, 34000);
                        enemies[enemyIndex2].special = true;
                        bossSlot = enemyIndex2;
                        shotOffsetIndex = 0;
                        midBossActive = true;
                        if (!gameOverShown) {
                            playTrack(2);
                        }
                        return;
                    case 27:
                        configureEnemy(30, 30, 3, 720, 0, 75000);
                        enemies[enemyIndex2].special = true;
                        bossSlot = enemyIndex2;
                        finalBossActive = true;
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
     * are exempt from the player.kind scaling in configureEnemy.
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
     * stage's table row, with the table x shifted by 88.
     */
    public void configureEnemy(int width, int height, int speed, int hitPoints, int damage, int score) {
        switch (stage) {
            case 1:
                enemies[enemyIndex2].setPosition(
                        Stage1Frames.table[eventIndex][0] + 88,
                        Stage1Frames.table[eventIndex][1]);
                enemies[enemyIndex2].dropKind = Stage1Frames.table[eventIndex][4];
                break;
            case 2:
                enemies[enemyIndex2].setPosition(
                        Stage2Frames.table[eventIndex][0] + 88,
                        Stage2Frames.table[eventIndex][1]);
                enemies[enemyIndex2].dropKind = Stage2Frames.table[eventIndex][4];
                break;
            case 3:
                enemies[enemyIndex2].setPosition(
                        Stage3Frames.table[eventIndex][0] + 88,
                        Stage3Frames.table[eventIndex][1]);
                enemies[enemyIndex2].dropKind = Stage3Frames.table[eventIndex][4];
                break;
            default:
                break;
        }
        enemies[enemyIndex2].kind = eventIndex;
        enemies[enemyIndex2].hitW = width;
        enemies[enemyIndex2].hitH = height;
        enemies[enemyIndex2].speed = speed;
        enemies[enemyIndex2].damage = damage;
        // Integer division, so 1500 gives 15 points and 24000 gives 240.
        enemies[enemyIndex2].points = (score / 100);
        // hit points grow with the difficulty setting and, in stage 3, with the player's power level
        if (saveData[2] == 0) {
            // In stages 1 and 2, and for tiers 2 and 3, only the difficulty byte matters. The
            // player.kind thresholds of 3 and 6 raise hit points only for tier 0 and 1 types in
            // stage 3 and above.
            if ((stage < 3) || (getEnemyTier(enemies[enemyIndex2].type) > 1)) {
                enemies[enemyIndex2].hp = hitPoints;
            } else if (player.kind < 3) {
                enemies[enemyIndex2].hp = hitPoints;
            } else if (player.kind < 6) {
                enemies[enemyIndex2].hp = (hitPoints * 3 / 2);
            } else {
                enemies[enemyIndex2].hp = (hitPoints * 2);
            }
        }else if ((stage < 3) || (getEnemyTier(enemies[enemyIndex2].type) > 1)) {
            // A difficulty other than 0 multiplies every case by a further 3/2, so the top factor
            // becomes 3 instead of 2.
            enemies[enemyIndex2].hp = (hitPoints * 3 / 2);
        } else if (player.kind < 3) {
            enemies[enemyIndex2].hp = (hitPoints * 3 / 2);
        } else if (player.kind < 6) {
            enemies[enemyIndex2].hp = (hitPoints * 9 / 4);
        } else {
            enemies[enemyIndex2].hp = (hitPoints * 3);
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
     * Returns false while the player is hurt with timer above 13. Otherwise it returns true
     * unless invulnerable is set. In that case it is true only when flashTimer % 8 is 2 to 7, which is 6
     * of every 8 ticks, and false for any negative flashTimer.
     */
    public boolean isPlayerShown() {
        if (player.destroyed) {
            if (player.timer > 13) {
                return false;
            }
        }
        if (!invulnerable) {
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

    /**
     * 加载全部图像资源，并逐步更新加载进度
     */
    private void loadImages() {
        // If any image fails, loading stops at that point. The remaining slots stay null, and
        // enemyIndex2 keeps its last value.
        try {

            enemyIndex2 = 0;
            // Garbage is collected before the large batch of createImage calls.
            System.gc();
            pause(50);

            images[71] = Image.createImage("/image/title.png");

            // The title image is loaded first and state switches to 1, so the title can be drawn
            // while the rest loads.
            state = 1;
            repaint();
            
            images[50] = Image.createImage("/image/004001.png");
            images[53] = Image.createImage("/image/004201.png");
            images[56] = Image.createImage("/image/004401.png");
            images[139] = Image.createImage("/image/epil.png");
            
            // enemyIndex2 holds load progress. It only rises, from 0 to 100, and is updated only
            // after a whole batch has loaded, each followed by a repaint.
            enemyIndex2 = 8;
            repaint();
            
            images[73] = Image.createImage("/image/%.png");

            images[1] = Image.createImage("/image/000101.png");
            images[2] = Image.createImage("/image/000102.png");
            images[3] = Image.createImage("/image/000103.png");
            images[4] = Image.createImage("/image/000201.png");
            images[5] = Image.createImage("/image/000202.png");
            images[6] = Image.createImage("/image/000203.png");
            images[7] = Image.createImage("/image/000301.png");
            images[8] = Image.createImage("/image/000302.png");
            images[9] = Image.createImage("/image/000303.png");
            // The slots here run downward: 001001 goes to slot 12 and 001003 to slot 10. Callers
            // depend on this mapping.
            images[12] = Image.createImage("/image/001001.png");
            images[11] = Image.createImage("/image/001002.png");
            images[10] = Image.createImage("/image/001003.png");
            images[15] = Image.createImage("/image/001101.png");
            images[14] = Image.createImage("/image/001102.png");
            images[13] = Image.createImage("/image/001103.png");
            
            enemyIndex2 = 15;
            repaint();

            images[18] = Image.createImage("/image/001201.png");
            images[17] = Image.createImage("/image/001202.png");
            images[16] = Image.createImage("/image/001203.png");
            images[19] = Image.createImage("/image/001301.png");
            images[20] = Image.createImage("/image/001302.png");
            images[21] = Image.createImage("/image/001303.png");
            images[22] = Image.createImage("/image/001304.png");
            images[23] = Image.createImage("/image/001601.png");
            images[24] = Image.createImage("/image/001701.png");
            images[25] = Image.createImage("/image/001801.png");
            images[26] = Image.createImage("/image/001802.png");
            images[27] = Image.createImage("/image/001803.png");
            images[28] = Image.createImage("/image/001804.png");
            images[29] = Image.createImage("/image/001805.png");
            images[30] = Image.createImage("/image/001806.png");
            images[31] = Image.createImage("/image/001901.png");

            enemyIndex2 = 22;
            repaint();

            images[32] = Image.createImage("/image/002001.png");
            images[33] = Image.createImage("/image/002002.png");
            images[34] = Image.createImage("/image/002003.png");
            images[35] = Image.createImage("/image/002101.png");
            images[36] = Image.createImage("/image/002102.png");
            images[37] = Image.createImage("/image/002103.png");
            images[38] = Image.createImage("/image/002201.png");
            images[39] = Image.createImage("/image/002202.png");
            images[40] = Image.createImage("/image/002203.png");
            images[41] = Image.createImage("/image/002301.png");
            images[42] = Image.createImage("/image/002302.png");
            images[43] = Image.createImage("/image/002303.png");
            images[44] = Image.createImage("/image/002304.png");
            images[45] = Image.createImage("/image/003001.png");
            images[46] = Image.createImage("/image/003101.png");
            images[47] = Image.createImage("/image/003201.png");
            images[48] = Image.createImage("/image/003301.png");
            
            enemyIndex2 = 30;
            repaint();

            images[49] = Image.createImage("/image/003401.png");
            images[51] = Image.createImage("/image/004101.png");
            images[52] = Image.createImage("/image/004102.png");
            images[54] = Image.createImage("/image/004301.png");
            images[55] = Image.createImage("/image/004302.png");
            
            enemyIndex2 = 35;
            repaint();

            images[57] = Image.createImage("/image/004501.png");
            images[58] = Image.createImage("/image/004502.png");
            images[59] = Image.createImage("/image/004601.png");
            images[60] = Image.createImage("/image/005001.png");
            images[61] = Image.createImage("/image/006001.png");
            images[62] = Image.createImage("/image/006002.png");
            images[63] = Image.createImage("/image/006003.png");
            images[64] = Image.createImage("/image/006004.png");
            images[65] = Image.createImage("/image/007001.png");
            images[66] = Image.createImage("/image/007002.png");
            images[67] = Image.createImage("/image/007003.png");
            images[68] = Image.createImage("/image/007004.png");

            enemyIndex2 = 40;
            repaint();

            images[75] = Image.createImage("/image/011001.png");
            images[76] = Image.createImage("/image/011201.png");
            images[77] = Image.createImage("/image/011701.png");
            images[78] = Image.createImage("/image/011801.png");
            images[79] = Image.createImage("/image/011802.png");
            images[80] = Image.createImage("/image/011803.png");
            images[81] = Image.createImage("/image/011804.png");
            images[82] = Image.createImage("/image/012101.png");
            images[83] = Image.createImage("/image/012102.png");
            
            enemyIndex2 = 45;
            repaint();

            images[84] = Image.createImage("/image/022201.png");
            images[85] = Image.createImage("/image/022202.png");
            images[86] = Image.createImage("/image/022203.png");
            
            
            images[69] = Image.createImage("/image/feanon.png");
            enemyIndex2 = 50;
            repaint();

            images[70] = Image.createImage("/image/girl.png");
            images[72] = Image.createImage("/image/window.png");
            
            
            images[87] = Image.createImage("/image/010000.png");
            enemyIndex2 = 55;
            repaint();
            images[88] = Image.createImage("/image/010101.png");
            images[89] = Image.createImage("/image/010102.png");
            images[90] = Image.createImage("/image/010201.png");
            images[91] = Image.createImage("/image/010203.png");
            images[92] = Image.createImage("/image/010301.png");
            images[93] = Image.createImage("/image/010303.png");
            images[94] = Image.createImage("/image/010401.png");
            images[95] = Image.createImage("/image/010402.png");
            images[96] = Image.createImage("/image/010501.png");
            images[97] = Image.createImage("/image/010502.png");

            enemyIndex2 = 61;
            repaint();

            images[98] = Image.createImage("/image/010601.png");
            images[99] = Image.createImage("/image/010603.png");
            images[100] = Image.createImage("/image/010701.png");
            images[101] = Image.createImage("/image/010702.png");
            images[102] = Image.createImage("/image/011101.png");
            enemyIndex2 = 67;
            repaint();

            images[103] = Image.createImage("/image/020000.png");
            enemyIndex2 = 73;
            repaint();

            images[104] = Image.createImage("/image/020101.png");
            images[105] = Image.createImage("/image/020201.png");
            images[106] = Image.createImage("/image/020301.png");
            images[107] = Image.createImage("/image/020401.png");
            images[108] = Image.createImage("/image/020501.png");
            images[109] = Image.createImage("/image/020502.png");
            images[110] = Image.createImage("/image/020509.png");
            images[111] = Image.createImage("/image/020510.png");
            images[112] = Image.createImage("/image/020601.png");
            images[113] = Image.createImage("/image/020701.png");
            enemyIndex2 = 79;
            repaint();

            images[114] = Image.createImage("/image/020801.png");
            images[115] = Image.createImage("/image/020802.png");
            images[116] = Image.createImage("/image/020901.png");
            images[117] = Image.createImage("/image/020902.png");
            images[118] = Image.createImage("/image/020903.png");
            images[119] = Image.createImage("/image/025001.png");
            images[120] = Image.createImage("/image/030000.png");

            enemyIndex2 = 89;
            repaint();

            images[121] = Image.createImage("/image/030101.png");
            images[122] = Image.createImage("/image/030201.png");
            images[123] = Image.createImage("/image/030301.png");
            images[124] = Image.createImage("/image/030401.png");
            images[125] = Image.createImage("/image/030402.png");
            images[126] = Image.createImage("/image/030403.png");
            images[127] = Image.createImage("/image/030501.png");
            images[128] = Image.createImage("/image/030502.png");

            enemyIndex2 = 94;
            repaint();

            images[129] = Image.createImage("/image/030601.png");
            images[130] = Image.createImage("/image/030602.png");
            images[131] = Image.createImage("/image/030701.png");
            images[132] = Image.createImage("/image/030901.png");
            images[133] = Image.createImage("/image/030902.png");
            images[134] = Image.createImage("/image/031001.png");
            images[135] = Image.createImage("/image/031002.png");
            images[136] = Image.createImage("/image/031101.png");
            images[137] = Image.createImage("/image/031102.png");

            enemyIndex2 = 100;
            repaint();
            

            // 清理内存
            System.gc();
            pause(10);

        } catch (Exception _ex) {
        } finally {
            try {
                // resourceStream is not opened in this method. It is closed here only when it is
                // non-null.
                if (resourceStream != null) {
                    resourceStream.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 切换到前台时调用，恢复进入后台前的画面状态
     */
    protected void showNotify() {
        // Restore only after a pause. If active is still true, pausedState may be stale and would
        // overwrite the current state.
        if (!active) {
            state = pausedState;
            
            switch( state ){
            
            case 2 :
                // Resuming into state 2 opens the title menu list; the cursor moves to 1 only if the
                // list was closed.
                if (!mainMenuOpen){
                    mainMenuOpen  = true;
                    cursor=1;
                }
                
                // Resuming into state 2 always restarts currentTrack, because pause stopped
                // it.
                playTrack(currentTrack);
                break;
                
            case 3 :
            case 4 :
                // Resuming into states 3 and 4 opens the in-game menu; if it was closed, the cursor
                // starts at 1 in the sub screen, otherwise 0.
                if (gameMenuOpen) {
                    break;
                }
                gameMenuOpen = true;
                if (gameOverShown) {
                    cursor = 1;
                }
                else {
                    cursor = 0;
                }
                break;
                
            case 6 :
            case 8 :
                // In states 6 and 8, audio resumes only when returnState is 2, and it always
                // restarts track 0.
                if (returnState == 2) {
                    playTrack(0);
                }
                break;
            }
        }
        active = true;
    }

    /**
     * 切换到后台时调用，暂停游戏
     */
    protected void hideNotify() {
        pause();
    }

    /**
     * 恢复画面状态，并在需要时启动主循环线程
     */
    protected void startOrResume() {
        // This follows the same restore rules as showNotify, but it plays no audio, even for
        // states 2, 6 and 8.
        if (!active) {
            state = pausedState;
            switch( state ){
            
            case 2 :
                
                if (!mainMenuOpen){
                    mainMenuOpen  = true;
                    cursor=1;
                }

                break;
                
            case 3 :
                
            case 4 :
                if (gameMenuOpen) {
                    break;
                }
                gameMenuOpen = true;
                if (gameOverShown) {
                    cursor = 1;
                }
                else {
                    cursor = 0;
                }
                break;
            }
        }

        // The loop thread is created only once. gameThread is never cleared in this class, so
        // calling startOrResume again does not start a second loop.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }

        active = true;
    }

    /**
     * 暂停游戏：清除按键状态，保存当前画面状态并切换到暂停画面
     */
    protected void pause() {
        // This guard keeps a second pause from saving state 9 over the real saved state. A
        // repeated hideNotify is therefore harmless.
        if (active) {
            active = false;
            upHeld = false;
            leftHeld = false;
            chargeHeld = false;
            // The arrow and charge keys are let go and a charge-key release is posted, so no move
            // or charge counts as still held after a resume.
            chargeKeyReleased = true;
            rightHeld = false;
            downHeld = false;
            // The charge count is reset so that a charge interrupted by pause starts again from
            // zero.
            chargeTicks = 0;
            // The state must be saved here before it is overwritten with 9. showNotify and startOrResume
            // read it back from pausedState, so swapping these two lines would make a resume return
            // to the pause screen.
            pausedState = state;
            state = 9;
            stopTrack();
        }
    }

  /**
   * Spends the item at selectedSlot. Needs at least one item and itemUseTicks above 4. Resetting
   * itemUseTicks to 0 at the end makes the next use wait until it climbs past 4 again.
   */
  private void useSelectedItem()
  {
    if (itemCount == 0) {
      return;
    }
    if (itemUseTicks <= 4) {
      return;
    }
    // Kinds 3 and 4 start a crash or a bomb only when neither is running and wingsActive and beamActive
    // are clear. When blocked, the method returns before removing anything, so the item is kept.
    if (collectedItems[selectedSlot] == 3)
    {
      if (wingsActive) {
        return;
      }
      if (crashing) {
        return;
      }
      if (beamActive) {
        return;
      }
      if (bombing) {
        return;
      }
      crashStep = 0;
      crashing = true;
    }
    else if (collectedItems[selectedSlot] == 4)
    {
      if (wingsActive) {
        return;
      }
      if (crashing) {
        return;
      }
      if (beamActive) {
        return;
      }
      if (bombing) {
        return;
      }
      bombTimer = 0;
      bombing = true;
    }
    else if (collectedItems[selectedSlot] == 5)
    {
      // Kind 5 is kept rather than spent while shieldActive is still set.
      if (shieldActive) {
        return;
      }
      shieldActive = true;
      shieldTimer = 0;
    }
    if (itemCount == selectedSlot + 1)
    {
      collectedItems[selectedSlot] = 0;
      itemCount -= 1;
    }
    else
    {
      // Later items shift down over the used one and the freed tail slot is cleared. Example:
      // [3,4,5] with selectedSlot 0 becomes [4,5,0], and itemCount drops from 3 to 2.
      shiftIndex = selectedSlot;
      while (shiftIndex < itemCount - 1)
      {
        collectedItems[shiftIndex] = collectedItems[(shiftIndex + 1)];
        shiftIndex += 1;
      }
      collectedItems[shiftIndex] = 0;
      itemCount -= 1;
    }
    // Keeps the cursor inside the list. With itemCount 2 and selectedSlot 1, spending the last entry
    // leaves itemCount 1 and moves the cursor back to 0.
    if ((selectedSlot == itemCount) && (selectedSlot != 0)) {
      selectedSlot -= 1;
    }
    itemUseTicks = 0;
  }

  /**
   * refireTicks must pass 4 and is zeroed when a volley fires. kind % 3
   * picks shot size and damage, and kind / 3 picks the count: 0 gives one shot, 1 gives three,
   * 2 gives five.
   */
  private void fireShots()
  {
    if (crashing) {
      return;
    }
    if (chargeHeld) {
      return;
    }
    if (wingsActive) {
      return;
    }
    if (bombing) {
      return;
    }
    if (player.destroyed) {
      return;
    }
    if (refireTicks <= 4) {
      return;
    }
    // shotSlots[d] holds the bullet index chosen for the d-th shot, and each search starts one
    // past the previous shot's index. Depth reaches 4 and writes index 5, so shotSlots needs at
    // least six entries.
    shotSlots[0] = 0;
    while (shotSlots[0] < 25)
    {
      if (!playerShots[shotSlots[0]].active)
      {
        // In state 2, and whenever no bullet is free, refireTicks is left unchanged.
        if (state == 2) {
          return;
        }
        slotDepth = 0;
        refireTicks = 0;
        if (player.kind % 3 == 0) {
          placeShot(2, 3, 3);
        } else if (player.kind % 3 == 1) {
          placeShot(4, 5, 4);
        } else if (player.kind % 3 == 2) {
          placeShot(6, 7, 5);
        }
        slotDepth = 1;
        if (player.kind / 3 == 0) {
          return;
        }
        shotSlots[slotDepth] = (shotSlots[0] + 1);
        while (shotSlots[slotDepth] < 25)
        {
          if (!playerShots[shotSlots[slotDepth]].active)
          {
            // Side shots are one smaller in height than the centre shot but deal the same damage.
            if (player.kind % 3 == 0) {
              placeShot(2, 2, 3);
            } else if (player.kind % 3 == 1) {
              placeShot(4, 4, 4);
            } else if (player.kind % 3 == 2) {
              placeShot(6, 6, 5);
            }
            shotSlots[(slotDepth + 1)] = (shotSlots[slotDepth] + 1);
            slotDepth += 1;
            if ((player.kind / 3 == 1) && (slotDepth == 3)) {
              return;
            }
            if ((player.kind / 3 == 2) && (slotDepth == 5)) {
              return;
            }
          }
          shotSlots[slotDepth] += 1;
        }
      }
      shotSlots[0] += 1;
    }
  }

  /**
   * slotDepth picks the spread. Depth 0 flies straight up at 14 px a step; 1 and 2 drift 2 px
   * sideways while rising 12; 3 and 4 drift 4 px while rising 10. Every shot starts 13 px above
   * the player, with outer ones slightly lower and off to the side.
   */
  private void placeShot(int hitW, int hitH, int damage)
  {
    // The stored kind is reduced to 0..2, dropping the count part.
    playerShots[shotSlots[slotDepth]].kind = (player.kind % 3);
    playerShots[shotSlots[slotDepth]].slot = slotDepth;

    playerShots[shotSlots[slotDepth]].hitW = hitW;
    playerShots[shotSlots[slotDepth]].hitH = hitH;
    playerShots[shotSlots[slotDepth]].damage = damage;
    switch (slotDepth)
    {

    case 0:         playerShots[shotSlots[slotDepth]].setPosition(player.x, player.y - 6 - 7);
      playerShots[shotSlots[slotDepth]].dx = 0;
      playerShots[shotSlots[slotDepth]].dy = -14;

      break;
    case 1:
      playerShots[shotSlots[slotDepth]].setPosition(player.x - 1, player.y - 6 - 7 + 1);
      playerShots[shotSlots[slotDepth]].dx = -2;
      playerShots[shotSlots[slotDepth]].dy = -12;

      break;
    case 2:
      playerShots[shotSlots[slotDepth]].setPosition(player.x + 1, player.y - 6 - 7 + 1);
      playerShots[shotSlots[slotDepth]].dx = 2;
      playerShots[shotSlots[slotDepth]].dy = -12;

      break;
    case 3:
      playerShots[shotSlots[slotDepth]].setPosition(player.x - 2, player.y - 6 - 7 + 2);
      playerShots[shotSlots[slotDepth]].dx = -4;
      playerShots[shotSlots[slotDepth]].dy = -10;

      break;
    case 4:
      playerShots[shotSlots[slotDepth]].setPosition(player.x + 2, player.y - 6 - 7 + 2);
      playerShots[shotSlots[slotDepth]].dx = 4;
      playerShots[shotSlots[slotDepth]].dy = -10;
    }
  }

  private void moveShots()
  {
    enemyIndex2 = 0;
    while (enemyIndex2 < 25)
    {
      if (playerShots[enemyIndex2].active)
      {
        // Shots outside x 2..178 or y 2..228 are freed. The bounds test comes before the move, so
        // a shot that has just left the area survives one more step.
        if ((playerShots[enemyIndex2].y < 2) || (playerShots[enemyIndex2].x < 2) || 
          (playerShots[enemyIndex2].x > 178) || (playerShots[enemyIndex2].y > 228))
        {
          playerShots[enemyIndex2].active = false;
        } else {
          playerShots[enemyIndex2].x += playerShots[enemyIndex2].dx;
          playerShots[enemyIndex2].y += playerShots[enemyIndex2].dy;
        }
      }
      enemyIndex2 += 1;
    }
  }

  private void animateEnemies()
  {
    activeIndex = 0;
    while (activeIndex < 24)
    {
      if ((enemies[activeIndex].active) && (!enemies[activeIndex].destroyed))
      {
        // Animation frames cycle through 0..15.
        enemies[activeIndex].frameNo = ((enemies[activeIndex].frameNo + 1) % 16);

        runEnemyScript();
      }
      activeIndex += 1;
    }
  }

  /**
   * Two passes use the same reach bands: enemies in range lose 2 hp, then bullets in range are
   * cleared. collisionIndex is the loop index that onEnemyKilled and isUnhittableType read.
   */
  private void checkWingHits()
  {
    collisionIndex = 0;
    while (collisionIndex < 24)
    {
      if ((enemies[collisionIndex].active) && 
        (!enemies[collisionIndex].destroyed) && (player.active) && 
        (!isUnhittableType()))
      {
        // Levels above 15 fold into the widest band: multiples of 3 become 15, then odd ones
        // become 13 and even ones 14. For example, 21 goes to 15, 19 to 13 and 16 to 14.
        reachLevel = wingStep;
        if (reachLevel > 15)
        {
          if (reachLevel % 3 == 0) {
            reachLevel = 15;
          }
        }
        if (reachLevel > 15)
        {
          if (reachLevel % 2 == 1) {
            reachLevel = 13;
          }
        }
        if (reachLevel > 15)
        {
          if (reachLevel % 2 == 0) {
            reachLevel = 14;
          }
        }
        hitDamage = 2;
        // each reach falls through to the shorter ones until one hits
        switch (reachLevel)
        {
        case 13:
        case 14:
        case 15:
          // Widest reach: a box centred 99 px above the player, 30 + hitW to each side. A hit
          // breaks out, so an enemy loses 2 hp at most once per call.
          if ((absDiff(player.x, enemies[collisionIndex].x) <= 30 + enemies[collisionIndex].hitW) && 
            (absDiff(player.y - 15 - 84, enemies[collisionIndex].y) <= 9 + enemies[collisionIndex].hitH))
          {
           enemies[collisionIndex].hp -= hitDamage;
            onEnemyKilled();

            break;
          }

        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
          if ((absDiff(player.x, enemies[collisionIndex].x) <= 25 + enemies[collisionIndex].hitW) && 
            (absDiff(player.y - 15 - 60, enemies[collisionIndex].y) <= 8 + enemies[collisionIndex].hitH))
          {
            enemies[collisionIndex].hp -= hitDamage;
            onEnemyKilled();

            break;
          }

        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          if ((absDiff(player.x, enemies[collisionIndex].x) <= 19 + enemies[collisionIndex].hitW) && 
            (absDiff(player.y - 15 - 30, enemies[collisionIndex].y) <= 7 + enemies[collisionIndex].hitH))
          {
            enemies[collisionIndex].hp -= hitDamage;
            onEnemyKilled();

            break;
          }

        case 0:
        case 1:
        case 2:
          if ((absDiff(player.x, enemies[collisionIndex].x) <= 13 + enemies[collisionIndex].hitW) && 
            (absDiff(player.y - 15 - 6, enemies[collisionIndex].y) <= 5 + enemies[collisionIndex].hitH))
          {
            enemies[collisionIndex].hp -= hitDamage;
            onEnemyKilled();
          }

        }
      }
      collisionIndex += 1;
    }
    collisionIndex = 0;
    while (collisionIndex < 40)
    {
      // Bullets of kind 6 are not affected by this attack.
      if ((bullets[collisionIndex].active) && (player.active) && (bullets[collisionIndex].kind != 6))
      {
        reachLevel = wingStep;
        if (reachLevel > 15)
        {
          if (reachLevel % 3 == 0) {
            reachLevel = 15;
          }
        }
        if (reachLevel > 15)
        {
          if (reachLevel % 2 == 1) {
            reachLevel = 13;
          }
        }
        if (reachLevel > 15)
        {
          if (reachLevel % 2 == 0) {
            reachLevel = 14;
          }
        }
        switch (reachLevel)
        {
        case 13:
        case 14:
        case 15:
          if ((absDiff(player.x, bullets[collisionIndex].x) <= 30 + bullets[collisionIndex].hitW) && 
            (absDiff(player.y - 15 - 84, bullets[collisionIndex].y) <= 9 + bullets[collisionIndex].hitH))
          {
            // Bullets of kinds 4, 5, 7 and 10 are only flagged destroyed and stay active. All others
            // are removed at once.
            if ((bullets[collisionIndex].kind == 4) || (bullets[collisionIndex].kind == 5) || (bullets[collisionIndex].kind == 7) || (bullets[collisionIndex].kind == 10))
            {
              bullets[collisionIndex].destroyed = true;
            }
            else {
              bullets[collisionIndex].active = false;
            }

            break;
          }

        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
          if ((absDiff(player.x, bullets[collisionIndex].x) <= 25 + bullets[collisionIndex].hitW) && 
            (absDiff(player.y - 15 - 60, bullets[collisionIndex].y) <= 8 + bullets[collisionIndex].hitH))
          {
            if ((bullets[collisionIndex].kind == 4) || (bullets[collisionIndex].kind == 5) || (bullets[collisionIndex].kind == 7) || (bullets[collisionIndex].kind == 10))
            {
              bullets[collisionIndex].destroyed = true;
            }
            else {
              bullets[collisionIndex].active = false;
            }

            break;
          }

        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          if ((absDiff(player.x, bullets[collisionIndex].x) <= 19 + bullets[collisionIndex].hitW) && 
            (absDiff(player.y - 15 - 30, bullets[collisionIndex].y) <= 7 + bullets[collisionIndex].hitH))
          {
            if ((bullets[collisionIndex].kind == 4) || (bullets[collisionIndex].kind == 5) || (bullets[collisionIndex].kind == 7) || (bullets[collisionIndex].kind == 10))
            {
              bullets[collisionIndex].destroyed = true;
            }
            else {
              bullets[collisionIndex].active = false;
            }

            break;
          }

        case 0:
        case 1:
        case 2:
          if ((absDiff(player.x, bullets[collisionIndex].x) <= 13 + bullets[collisionIndex].hitW) && 
            (absDiff(player.y - 15 - 6, bullets[collisionIndex].y) <= 5 + bullets[collisionIndex].hitH))
          {
            if ((bullets[collisionIndex].kind == 4) || (bullets[collisionIndex].kind == 5) || (bullets[collisionIndex].kind == 7) || (bullets[collisionIndex].kind == 10))
            {
              bullets[collisionIndex].destroyed = true;
            }
            else {
              bullets[collisionIndex].active = false;
            }

          }

        }
      }

      collisionIndex += 1;
    }
  }

  /**
   * Tests only the enemy at bossSlot, which must already point at the attacker. Does nothing
   * while shieldActive or invulnerable is set.
   */
  private void checkChainHits()
  {
    if (shieldActive) {
      return;
    }
    if (invulnerable) {
      return;
    }
    // Timers above 18 fold: multiples of 3 become 18, then odd ones become 16 and even ones 17.
    // So 21 goes to 18, 19 to 16 and 20 to 17.
    reachLevel = chainStep;
    if (reachLevel > 18)
    {
      if (reachLevel % 3 == 0) {
        reachLevel = 18;
      }
    }
    if (reachLevel > 18)
    {
      if (reachLevel % 2 == 1) {
        reachLevel = 16;
      }
    }
    if (reachLevel > 18)
    {
      if (reachLevel % 2 == 0) {
        reachLevel = 17;
      }
    }
    switch (reachLevel)
    {
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
      // The strike box sits below the enemy at enemy.y + 15 + 6 per level, so level 10 puts it 75
      // px down. That offset is the same in every band, and only the width shrinks as a miss falls
      // through. Each hit costs the player 4 hp.
      if ((absDiff(player.x, enemies[bossSlot].x) <= player.hitW + 12) && (absDiff(player.y, enemies[bossSlot].y + 15 + reachLevel * 6) <= player.hitH + 12))
      {
        player.hp -= 4;
        onPlayerHit();

        break;
      }

    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
      if ((absDiff(player.x, enemies[bossSlot].x) <= player.hitW + 10) && (absDiff(player.y, enemies[bossSlot].y + 15 + reachLevel * 6) <= player.hitH + 11))
      {
        player.hp -= 4;
        onPlayerHit();

        break;
      }

    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
      if ((absDiff(player.x, enemies[bossSlot].x) <= player.hitW + 8) && (absDiff(player.y, enemies[bossSlot].y + 15 + reachLevel * 6) <= player.hitH + 8))
      {
        player.hp -= 4;
        onPlayerHit();

        break;
      }

    case 0:
    case 1:
    case 2:
    case 3:
      if ((absDiff(player.x, enemies[bossSlot].x) <= player.hitW + 6) && (absDiff(player.y, enemies[bossSlot].y + 15 + reachLevel * 6) <= player.hitH + 6))
      {
        player.hp -= 4;
        onPlayerHit();

      }
    }
  }

  private void checkSweepHits()
  {
    collisionIndex = 0;
    while (collisionIndex < 24)
    {
      if ((enemies[collisionIndex].active) && 
        (!enemies[collisionIndex].destroyed) && (player.active) && 
        (!isUnhittableType()))
      {
        // The box grows upward with crashStep. It spans from player.y - 8 up to player.y - 8 - 8
        // * crashStep, padded by hitH. At crashStep 5 it reaches 48 px above the player.
        if ((absDiff(player.x, enemies[collisionIndex].x) <= 14 + enemies[collisionIndex].hitW) && (absDiff(player.y - 8 - crashStep * 4, enemies[collisionIndex].y) <= crashStep * 4 + enemies[collisionIndex].hitH))
        {
          hitDamage = 2;
          enemies[collisionIndex].hp -= hitDamage;
          onEnemyKilled();
        }
      }
      collisionIndex += 1;
    }
    collisionIndex = 0;
    while (collisionIndex < 40)
    {
      if ((bullets[collisionIndex].active) && (player.active) && 
        (absDiff(player.x, bullets[collisionIndex].x) <= 14 + bullets[collisionIndex].hitW) && (absDiff(player.y - 8 - crashStep * 4, bullets[collisionIndex].y) <= crashStep * 4 + bullets[collisionIndex].hitH))
      {
        if ((bullets[collisionIndex].kind == 4) || (bullets[collisionIndex].kind == 5) || (bullets[collisionIndex].kind == 7) || (bullets[collisionIndex].kind == 10))
        {
          bullets[collisionIndex].destroyed = true;
        }
        else {
          bullets[collisionIndex].active = false;
        }
      }

      collisionIndex += 1;
    }
  }

  private void checkBeamHits()
  {
    collisionIndex = 0;
    while (collisionIndex < 24)
    {
      if ((enemies[collisionIndex].active) && 
        (!enemies[collisionIndex].destroyed) && (player.active) && 
        (!isUnhittableType()))
      {
        // A column 14 + hitW either side of beamX, open upward. Its lower edge is beamY + hitH - 8
        // * crashStep, so it rises 8 px per step of crashStep; at 3 it sits 24 px above beamY
        // + hitH.
        if ((absDiff(beamX, enemies[collisionIndex].x) <= 14 + enemies[collisionIndex].hitW) && (enemies[collisionIndex].y < beamY + enemies[collisionIndex].hitH - 8 * crashStep))
        {
          hitDamage = 2;
          enemies[collisionIndex].hp -= hitDamage;
          onEnemyKilled();
        }
      }
      collisionIndex += 1;
    }
    collisionIndex = 0;
    while (collisionIndex < 40)
    {
      if ((bullets[collisionIndex].active) && (player.active) && 
        (absDiff(beamX, bullets[collisionIndex].x) <= 14 + bullets[collisionIndex].hitW) && (bullets[collisionIndex].y < beamY + bullets[collisionIndex].hitH - 8 * crashStep))
      {
        if ((bullets[collisionIndex].kind == 4) || (bullets[collisionIndex].kind == 5) || (bullets[collisionIndex].kind == 7) || (bullets[collisionIndex].kind == 10))
        {
          bullets[collisionIndex].destroyed = true;
        }
        else {
          bullets[collisionIndex].active = false;
        }
      }

      collisionIndex += 1;
    }
  }

  private void checkBombHits()
  {
    collisionIndex = 0;
    while (collisionIndex < 24)
    {
      if ((enemies[collisionIndex].active) && 
        (!enemies[collisionIndex].destroyed) && (player.active) && 
        (!isUnhittableType()))
      {
        // Any one of three tests is enough: the same column, the same row, or near a diagonal
        // where the x and y distances nearly match. Each hit does only 1 damage.
        if ((absDiff(player.x, enemies[collisionIndex].x) < 7 + enemies[collisionIndex].hitW) || (absDiff(player.y, enemies[collisionIndex].y) < 7 + enemies[collisionIndex].hitH) || (absDiff(absDiff(player.x, enemies[collisionIndex].x), absDiff(player.y, enemies[collisionIndex].y)) < 5 + (enemies[collisionIndex].hitW + enemies[collisionIndex].hitH) / 2))
        {
          hitDamage = 1;
          enemies[collisionIndex].hp -= hitDamage;
          onEnemyKilled();
        }
      }
      collisionIndex += 1;
    }
    collisionIndex = 0;
    while (collisionIndex < 40)
    {
      if ((bullets[collisionIndex].active) && (player.active))
      {
        if ((absDiff(player.x, bullets[collisionIndex].x) < 7 + bullets[collisionIndex].hitW) || (absDiff(player.y, bullets[collisionIndex].y) < 7 + bullets[collisionIndex].hitH) || (absDiff(absDiff(player.x, bullets[collisionIndex].x), absDiff(player.y, bullets[collisionIndex].y)) < 5 + (bullets[collisionIndex].hitW + bullets[collisionIndex].hitH) / 2))
        {
          if ((bullets[collisionIndex].kind == 4) || (bullets[collisionIndex].kind == 5) || (bullets[collisionIndex].kind == 7) || (bullets[collisionIndex].kind == 10))
          {
            bullets[collisionIndex].destroyed = true;
          }
          else {
            bullets[collisionIndex].active = false;
          }
        }
      }
      collisionIndex += 1;
    }
  }

  private void updateDeadEnemies()
  {
    collisionIndex = 0;

    while (collisionIndex < 24)
    {
      if (enemies[collisionIndex].active)
      {
        // Only enemies already hit and with a timer past 12 are advanced here.
        if ((enemies[collisionIndex].destroyed) && (enemies[collisionIndex].timer > 12)) {
          enemies[collisionIndex].update();
        }
      }
      collisionIndex += 1;
    }
  }

  private void resolveShotHits()
  {
    bulletIndex = 0;
    while (bulletIndex < 25)
    {


      if (playerShots[bulletIndex].active)
      {
        collisionIndex = 0;
        while (collisionIndex < 24)
        {
          if ((enemies[collisionIndex].active) && 
            (!enemies[collisionIndex].destroyed) && (player.active) && 
            (!isUnhittableType()))
          {
            // A shot is consumed on its first overlap, and the break keeps it from striking a
            // second enemy in the same step.
            if ((absDiff(playerShots[bulletIndex].x, enemies[collisionIndex].x) <= playerShots[bulletIndex].hitW + enemies[collisionIndex].hitW) && (absDiff(playerShots[bulletIndex].y, enemies[collisionIndex].y) <= playerShots[bulletIndex].hitH + enemies[collisionIndex].hitH))
            {
              playerShots[bulletIndex].active = false;
              hitDamage = playerShots[bulletIndex].damage;

              enemies[collisionIndex].hp -= hitDamage;
              onEnemyKilled();
              // A survivor shows a hit spark where the shot struck. effectDx is the full x gap and
              // effectDy half the y gap, truncated toward zero; types 15 and 18 take the full y gap.
              // A shot at (50, 100) hitting an enemy at (44, 90) gives 6 and 5, or 10 for those types.
              if (!enemies[collisionIndex].destroyed)
              {
                enemies[collisionIndex].effecting = true;
                enemies[collisionIndex].effectTimer = 1;
                enemies[collisionIndex].effectFrame = 0;
                enemies[collisionIndex].effectDx = (playerShots[bulletIndex].x - enemies[collisionIndex].x);
                enemies[collisionIndex].effectDy = ((playerShots[bulletIndex].y - enemies[collisionIndex].y) / 2);
                if ((enemies[collisionIndex].type == 15) || (enemies[collisionIndex].type == 18)) {
                  enemies[collisionIndex].effectDy = (playerShots[bulletIndex].y - enemies[collisionIndex].y);
                }
              }
              break;
            }
          }
          collisionIndex += 1;
        }
      }
      bulletIndex += 1;
    }
  }

  /**
   * Reads the enemy at collisionIndex, so callers must first set that field to the enemy being
   * tested. Types 16, 17 and 19 are never struck by the attacks that check this.
   */
  private boolean isUnhittableType()
  {
    return (enemies[collisionIndex].type == 16) || (enemies[collisionIndex].type == 17) || (enemies[collisionIndex].type == 19);
  }

  /**
   * Works on enemies[collisionIndex], which the calling loop leaves pointing at the damaged enemy.
   * Callers only get here for enemies not yet hit, so each kill is counted once.
   */
  private void onEnemyKilled()
  {
    if (player.destroyed) {
      return;
    }
    if (enemies[collisionIndex].hp <= 0)
    {
      killCount += 1;
      if (player.active)
      {
        if (saveData[2] == 0) {
          player.points += enemies[collisionIndex].points;
        }
        else
        {
          // With saveData[2] set, kill points are scaled by 5/2 in integer math: 10 becomes 25 and
          // 3 becomes 7.
          player.points += enemies[collisionIndex].points * 5 / 2;
        }
      }
      enemies[collisionIndex].destroyed = true;
      // Any boss but type 28 ends the fight. Every other live enemy is marked hit and counted in
      // killCount, and all bullets vanish.
      if ((enemies[collisionIndex].special) && (enemies[collisionIndex].type != 28))
      {
        for (int i = 0; i < 24; i++)
          if ((enemies[i].active) && (!enemies[i].destroyed))
          {
            killCount += 1;
            enemies[i].destroyed = true;
          }
        for (int i = 0; i < 40; i++)
          if (bullets[i].active) {
            bullets[i].active = false;
          }
        if (enemies[collisionIndex].type == 5)
        {
          playTrack(1);
          midBossActive = false;
          chainSwinging = false;
          eventIndex = 80;
          stageFrame = 875;
        }
        else if (enemies[collisionIndex].type == 15)
        {
          playTrack(1);
          midBossActive = false;
          eventIndex = 79;
          stageFrame = 1001;
        }
        else if ((enemies[collisionIndex].type == 6) || (enemies[collisionIndex].type == 18) || (enemies[collisionIndex].type == 27))
        {
          playTrack(5);
          finalBossActive = false;
          stageCleared = true;
        }
        else if (enemies[collisionIndex].type == 26)
        {
          playTrack(1);
          midBossActive = false;
          eventIndex = 78;
          stageFrame = 1100;
        }
      }
      if (enemies[collisionIndex].dropKind > 0) {
        spawnDrops();
      }
      // Type 1 owns a bullet through link. That bullet is removed only if it still links back to
      // this enemy, so a slot reused by another enemy is left alone.
      if (enemies[collisionIndex].type == 1)
        if (bullets[enemies[collisionIndex].link].link == collisionIndex) {
          bullets[enemies[collisionIndex].link].active = false;
        }
    }
  }

  private void spawnDrops()
  {
    if (enemies[collisionIndex].dropKind < 6)
    {
      dropSlot = 0;
      while (dropSlot < 5)
      {
        if (!pickups[dropSlot].active)
        {
          pickups[dropSlot].setPosition(enemies[collisionIndex].x, enemies[collisionIndex].y);
          pickups[dropSlot].dropKind = enemies[collisionIndex].dropKind;

          // A lone drop heads left or right and up or down depending on moveTicks. One that starts
          // above y 5 is always sent downward.
          pickups[dropSlot].dx = (moveTicks % 2 != 0 ? -3 : 3);
          pickups[dropSlot].dy = (moveTicks % 3 == 0 ? -2 : 2);
          if (pickups[dropSlot].y < 5) {
            pickups[dropSlot].dy = 2;
          }
          // Drop kinds up to 2 get a width of 12; larger kinds get 14.
          if (pickups[dropSlot].dropKind <= 2) {
            pickups[dropSlot].hitW = 12;
          }
          else {
            pickups[dropSlot].hitW = 14;
          }
          return;
        }
        dropSlot += 1;
      }
    }
    else if (enemies[collisionIndex].dropKind < 12)
    {
      dropCount = 0;
      dropSlot = 0;
      while (dropSlot < 5)
      {
        if (!pickups[dropSlot].active)
        {
          pickups[dropSlot].setPosition(enemies[collisionIndex].x, enemies[collisionIndex].y);
          pickups[dropSlot].dx = (dropCount != 0 ? -3 : 3);
          pickups[dropSlot].dy = 2;
          if (dropCount == 0) {
            switch (enemies[collisionIndex].dropKind) {
            case 6:
              pickups[dropSlot].dropKind = 2;

              break;
            case 7:
              pickups[dropSlot].dropKind = 1;

              break;
            case 8:
              pickups[dropSlot].dropKind = 1;

              break;
            case 9:
              pickups[dropSlot].dropKind = 1;

              break;
            case 10:
              pickups[dropSlot].dropKind = 2;

              break;
            case 11:
              pickups[dropSlot].dropKind = 5;
            }

          }
          else
          {

            switch (enemies[collisionIndex].dropKind) {
            case 6:
              pickups[dropSlot].dropKind = 1;

              break;
            case 7:
              pickups[dropSlot].dropKind = 3;

              break;
            case 8:
              pickups[dropSlot].dropKind = 4;

              break;
            case 9:
              pickups[dropSlot].dropKind = 5;

              break;
            case 10:
              pickups[dropSlot].dropKind = 4;

              break;
            case 11:
              pickups[dropSlot].dropKind = 3;
            }

          }

          if (pickups[dropSlot].dropKind <= 2) {
            pickups[dropSlot].hitW = 12;
          }
          else {
            pickups[dropSlot].hitW = 14;
          }
          dropCount += 1;
          if (dropCount == 2) {
            return;
          }
        }
        dropSlot += 1;
      }
    }
    else {
      dropCount = 0;
      dropSlot = 0;
      while (dropSlot < 5)
      {
        if (!pickups[dropSlot].active)
        {
          pickups[dropSlot].setPosition(enemies[collisionIndex].x, enemies[collisionIndex].y);
          pickups[dropSlot].dx = (dropCount != 0 ? 3 : -3);
          pickups[dropSlot].dy = (dropCount != 1 ? 2 : -2);
          if (dropCount == 0) {
            switch (enemies[collisionIndex].dropKind) {
            case 12:
              pickups[dropSlot].dropKind = 4;

              break;
            case 13:
              pickups[dropSlot].dropKind = 1;

              break;
            case 14:
              pickups[dropSlot].dropKind = 4;

              break;
            }

          }
          else if (dropCount == 1)
          {

            switch (enemies[collisionIndex].dropKind) {
            case 12:
              pickups[dropSlot].dropKind = 5;

              break;
            case 13:
              pickups[dropSlot].dropKind = 2;

              break;
            case 14:
              pickups[dropSlot].dropKind = 1;
             }
          }
          else
          {
           switch (enemies[collisionIndex].dropKind) {
            case 12:
              pickups[dropSlot].dropKind = 2;

              break;
            case 13:
              pickups[dropSlot].dropKind = 3;

              break;
            case 14:
              pickups[dropSlot].dropKind = 2;
             }
          }
          if (pickups[dropSlot].dropKind <= 2)
            pickups[dropSlot].hitW = 12;
          else
            pickups[dropSlot].hitW = 14;
          dropCount += 1;
          if (dropCount == 3) {
            return;
          }
        }
        dropSlot += 1;
      }
    }
  }

    /**
     * pickupIndex serves as the slot index over the five pickups, and bouncePickup reads it, so it must
     * be set before that call.
     */
    private void animatePickups() {
        pickupIndex = 0;
        while (pickupIndex < 5) {
            if (pickups[pickupIndex].active) {
                bouncePickup();
                // timer counts bounces; when it reaches 7 the pickup disappears and the scan stops
                // for this frame.
                if (pickups[pickupIndex].timer >= 7) {
                    pickups[pickupIndex].active = false;
                    return;
                }
                pickups[pickupIndex].x += pickups[pickupIndex].dx;
                pickups[pickupIndex].y += pickups[pickupIndex].dy;
            }
            ++pickupIndex;
        }
    }

    /**
     * Reflects off x 0, x 176 and y 208, counting each reflection in timer; runs before the move
     * so a pickup past an edge turns back.
     */
    private void bouncePickup() {
        if (pickups[pickupIndex].x <= 0) {
            pickups[pickupIndex].dx = 0 - pickups[pickupIndex].dx;
            ++pickups[pickupIndex].timer;
        }
        if (pickups[pickupIndex].x >= screenWidth) {
            pickups[pickupIndex].dx = 0 - pickups[pickupIndex].dx;
            ++pickups[pickupIndex].timer;
        }
        if (pickups[pickupIndex].y <= 0) {
            // While timer is below 2 a pickup reaching the top is sent downward at speed 2 without
            // counting a bounce; later it reflects and counts.
            if (pickups[pickupIndex].timer < 2) {
                pickups[pickupIndex].dy = 2;
            } else {
                pickups[pickupIndex].dy = 0 - pickups[pickupIndex].dy;
                ++pickups[pickupIndex].timer;
            }
        }
        if (pickups[pickupIndex].y >= screenHeight) {
            pickups[pickupIndex].dy = 0 - pickups[pickupIndex].dy;
            ++pickups[pickupIndex].timer;
        }
    }

    /**
     * Tests 40 bullets and then 24 enemies against the player. bulletIndex and collisionIndex are the
     * loop indices and stay set during the calls made inside.
     */
    private void checkCollisions() {
        bulletIndex = 0;
        while (bulletIndex < 40) {
            if (bullets[bulletIndex].active && player.active) {
                // With shieldActive the player's box is a fixed 17 on each axis and the player takes no
                // damage; touching bullets are still removed.
                if (shieldActive) {
                    if (absDiff(bullets[bulletIndex].x, player.x) <= bullets[bulletIndex].hitW + 17 &&
                            absDiff(bullets[bulletIndex].y, player.y) <= bullets[bulletIndex].hitH + 17) {
                        // Kinds 4, 5, 7 and 10 are marked destroyed instead of being deactivated
                        // at once.
                        if (bullets[bulletIndex].kind == 4 || bullets[bulletIndex].kind == 5 || bullets[bulletIndex].kind == 7 ||
                                bullets[bulletIndex].kind == 10) {
                            bullets[bulletIndex].destroyed = true;
                        } else {
                            bullets[bulletIndex].active = false;
                        }
                    }
                } else if (absDiff(bullets[bulletIndex].x, player.x) <= bullets[bulletIndex].hitW + player.hitW &&
                        absDiff(bullets[bulletIndex].y, player.y) <= bullets[bulletIndex].hitH + player.hitH) {
                    if (bullets[bulletIndex].kind == 4 || bullets[bulletIndex].kind == 5 || bullets[bulletIndex].kind == 7 ||
                            bullets[bulletIndex].kind == 10) {
                        bullets[bulletIndex].destroyed = true;
                    } else {
                        bullets[bulletIndex].active = false;
                    }
                    // invulnerable blocks damage; onPlayerHit sets it, so after one hit later hits deal
                    // nothing until invulnerable is cleared.
                    if (!invulnerable) {
                        // A nonzero saveData[2] adds 1 to each bullet's damage.
                        if (saveData[2] == 0) {
                            player.hp -= bullets[bulletIndex].damage;
                        } else {
                            player.hp -= bullets[bulletIndex].damage + 1;
                        }
                        // Must run before the destroyed check: a killing hit sets destroyed there
                        // and so skips the hit spark.
                        onPlayerHit();
                        if (!player.destroyed) {
                            player.effecting = true;
                            player.effectFrame = 0;
                            // The hit spark sits half the offset from player to bullet, truncated
                            // toward zero: offset 7 gives 3, -7 gives -3.
                            player.effectDx = ((bullets[bulletIndex].x - player.x) / 2);
                            player.effectDy = ((bullets[bulletIndex].y - player.y) / 2);
                        }
                    }
                }
            }
            ++bulletIndex;
        }
        collisionIndex = 0;
        while (collisionIndex < 24) {
            // Only enemies passing both type checks can be touched, and a destroyed one is
            // skipped; the enemy loses player.damage, kept in hitDamage.
            if (enemies[collisionIndex].active && player.active && !isUnhittableType() &&
                    isFlyingEnemy(enemies[collisionIndex].type)) {
                if (shieldActive) {
                    if (absDiff(enemies[collisionIndex].x, player.x) <= enemies[collisionIndex].hitW + 17 &&
                            absDiff(enemies[collisionIndex].y, player.y) <= enemies[collisionIndex].hitH + 17 &&
                            !enemies[collisionIndex].destroyed) {
                        hitDamage = player.damage;
                        enemies[collisionIndex].hp -= hitDamage;
                        // collisionIndex still holds this enemy's index while onEnemyKilled runs.
                        onEnemyKilled();
                    }
                } else {
                    if (absDiff(enemies[collisionIndex].x, player.x) <= enemies[collisionIndex].hitW + player.hitW &&
                            absDiff(enemies[collisionIndex].y, player.y) <= enemies[collisionIndex].hitH + player.hitH &&
                            !enemies[collisionIndex].destroyed) {
                        hitDamage = player.damage;
                        enemies[collisionIndex].hp -= hitDamage;
                        onEnemyKilled();
                        if (!invulnerable) {
                            // Contact costs the enemy's full damage; the saveData[2] extra applies
                            // only to bullets.
                            player.hp -= enemies[collisionIndex].damage;
                            onPlayerHit();
                        }
                    }
                }
            }
            ++collisionIndex;
        }
    }

    /**
     * Applies the effects of a hit: restarts flashTimer and sets invulnerable. Death needs hp below zero,
     * so hp 0 still survives.
     */
    private void onPlayerHit() {
        if (player.destroyed) {
            return;
        }
        flashTimer = 0;
        invulnerable = true;
        // Death plays track 6, records score and progress and spawns ten explosions; destroyed makes
        // later calls return at once.
        if (player.hp < 0) {
            playTrack(6);
            player.timer = 0;
            player.destroyed = true;
            insertScore();
            saveProgress(1);
            spawnPlayerExplosion(8, 8, 1, 3);
            spawnPlayerExplosion(-3, -6, 1, 4);
            spawnPlayerExplosion(7, -12, 3, 4);
            spawnPlayerExplosion(-9, 5, 4, 3);
            spawnPlayerExplosion(5, -13, 5, 4);
            spawnPlayerExplosion(-5, -15, 6, 3);
            spawnPlayerExplosion(10, 13, 6, 4);
            spawnPlayerExplosion(-15, 15, 7, 4);
            spawnPlayerExplosion(2, 2, 8, 3);
            spawnPlayerExplosion(-2, -1, 9, 4);
        } else if (player.kind > 0) {
            --player.kind;
        }
    }

    private void collectPickups() {
        if (!player.active) {
            return;
        }
        pickupIndex = 0;
        while (pickupIndex < 5) {
            // Pickups get a margin of 4 beyond the summed hit sizes.
            if (pickups[pickupIndex].active &&
                    absDiff(pickups[pickupIndex].x, player.x) <= pickups[pickupIndex].hitW + player.hitW + 4 &&
                    absDiff(pickups[pickupIndex].y, player.y) <= pickups[pickupIndex].hitH + player.hitH + 4 && player.active) {
                pickups[pickupIndex].active = false;
                // At kind 8 a type-1 pickup is still removed but gives nothing.
                if (pickups[pickupIndex].dropKind == 1 && player.kind < 8) {
                    player.points += 100;
                    player.pickedUp = true;
                    player.frameNo = 0;
                    ++player.kind;
                    powerUpGlow = true;
                } else if (pickups[pickupIndex].dropKind == 2) {
                    player.points += 100;
                    player.pickedUp = true;
                    player.frameNo = 0;
                    // Healing adds 8 but never goes past 19: hp 10 becomes 18, hp 12 becomes 19.
                    if (player.hp >= 11) {
                        player.hp = 19;
                    } else {
                        player.hp += 8;
                    }
                    healPickedUp = true;
                } else if (pickups[pickupIndex].dropKind >= 3 && pickups[pickupIndex].dropKind <= 5) {
                    player.points += 200;
                    collectIndex = 0;
                    // Items 3..5 fill the first empty slot of five. When all are full the score is
                    // still added but nothing is stored and itemCount is unchanged.
                    while (collectIndex < 5) {
                        if (collectedItems[collectIndex] == 0) {
                            ++itemCount;
                            collectedItems[collectIndex] = pickups[pickupIndex].dropKind;
                            // Returning ends the scan, so another pickup touched in the same frame
                            // waits for the next call.
                            return;
                        }
                        ++collectIndex;
                    }
                }
            }
            ++pickupIndex;
        }
    }

    private void spawnPattern(int pattern, short shape) {
        burstSlots[0] = 0;
        // burstSlots[0] becomes the first free bullet slot of 40; burstSlots[k] is the slot of
        // the k-th bullet in a burst, and burstCount ends as the burst size, which the second
        // switch uses to configure every bullet. If no slot is free, nothing is spawned.
        while (burstSlots[0] < 40) {
            if (!bullets[burstSlots[0]].active) {
                switch (shape) {
                    case 1:
                        if (pattern == 1) {
                            bullets[burstSlots[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 15);
                        } else {
                            bullets[burstSlots[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                        }
                        bullets[burstSlots[0]].dx = 0;
                        bullets[burstSlots[0]].dy = 1;
                        burstCount = 1;
                        // With pattern 0 this shape also clears the enemy's chasing flag.
                        if (pattern == 0) {
                            enemies[activeIndex].chasing = false;
                            break;
                        }
                        break;
                    case 2:
                        bullets[burstSlots[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                        bullets[burstSlots[0]].dx = -1;
                        bullets[burstSlots[0]].dy = ((stage == 1) ? 5 : 4);
                        burstCount = 1;
                        burstSlots[burstCount] = burstSlots[0] + 1;
                        // Extra bullets take only later free slots; if the pool runs out the burst
                        // is smaller and burstCount reports how many were placed. burstSlots
                        // must hold at least burstCount limit + 1 entries, six for shape 4.
                        while (burstSlots[burstCount] < 40 && burstCount < 2) {
                            if (!bullets[burstSlots[burstCount]].active) {
                                bullets[burstSlots[burstCount]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                                bullets[burstSlots[burstCount]].dx = 1;
                                bullets[burstSlots[burstCount]].dy = ((stage == 1) ? 5 : 4);
                                burstSlots[burstCount + 1] = burstSlots[burstCount] + 1;
                                ++burstCount;
                            }
                            ++burstSlots[burstCount];
                        }
                        break;
                    case 3:
                        bullets[burstSlots[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                        bullets[burstSlots[0]].dx = -1;
                        bullets[burstSlots[0]].dy = 4;
                        burstCount = 1;
                        burstSlots[burstCount] = burstSlots[0] + 1;
                        while (burstSlots[burstCount] < 40 && burstCount < 3) {
                            if (!bullets[burstSlots[burstCount]].active) {
                                bullets[burstSlots[burstCount]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                                if (burstCount == 1) {
                                    bullets[burstSlots[burstCount]].dx = 0;
                                    bullets[burstSlots[burstCount]].dy = 4;
                                } else if (burstCount == 2) {
                                    bullets[burstSlots[burstCount]].dx = 1;
                                    bullets[burstSlots[burstCount]].dy = 4;
                                }
                                burstSlots[burstCount + 1] = burstSlots[burstCount] + 1;
                                ++burstCount;
                            }
                            ++burstSlots[burstCount];
                        }
                        break;
                    case 4:
                        bullets[burstSlots[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                        bullets[burstSlots[0]].dx = -2;
                        bullets[burstSlots[0]].dy = 2;
                        burstCount = 1;
                        burstSlots[burstCount] = burstSlots[0] + 1;
                        while (burstSlots[burstCount] < 40 && burstCount < 5) {
                            if (!bullets[burstSlots[burstCount]].active) {
                                bullets[burstSlots[burstCount]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                                if (burstCount == 1) {
                                    bullets[burstSlots[burstCount]].dx = -1;
                                    bullets[burstSlots[burstCount]].dy = 2;
                                } else if (burstCount == 2) {
                                    bullets[burstSlots[burstCount]].dx = 0;
                                    bullets[burstSlots[burstCount]].dy = 2;
                                } else if (burstCount == 3) {
                                    bullets[burstSlots[burstCount]].dx = 1;
                                    bullets[burstSlots[burstCount]].dy = 2;
                                } else if (burstCount == 4) {
                                    bullets[burstSlots[burstCount]].dx = 2;
                                    bullets[burstSlots[burstCount]].dy = 2;
                                }
                                burstSlots[burstCount + 1] = burstSlots[burstCount] + 1;
                                ++burstCount;
                            }
                            ++burstSlots[burstCount];
                        }
                        break;
                    case 5:
                        burstCount = 0;
                        if (stage == 1) {
                            bullets[burstSlots[burstCount]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                        } else if (pattern == 27) {
                            bullets[burstSlots[burstCount]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 10);
                        } else {
                            bullets[burstSlots[burstCount]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y);
                        }
                        computeVelocity(player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5);
                        burstCount = 1;
                        break;
                    case 6:
                        enemies[activeIndex].chasing = false;
                        burstCount = 0;
                        bullets[burstSlots[burstCount]].setPosition(enemies[activeIndex].x - 10, enemies[activeIndex].y + 5);
                        computeVelocity(player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5);
                        burstCount = 1;
                        burstSlots[burstCount] = burstSlots[0] + 1;
                        while (burstSlots[burstCount] < 40 && burstCount < 2) {
                            if (!bullets[burstSlots[burstCount]].active) {
                                bullets[burstSlots[burstCount]].setPosition(enemies[activeIndex].x + 10, enemies[activeIndex].y + 5);
                                computeVelocity(player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5);
                                burstSlots[burstCount + 1] = burstSlots[burstCount] + 1;
                                ++burstCount;
                            }
                            ++burstSlots[burstCount];
                        }
                        break;
                    case 7:
                        // This shape positions no bullet; it only sets chainSwinging and resets
                        // chainStep.
                        chainSwinging = true;
                        chainStep = 0;
                        break;
                    case 10:
                        bullets[burstSlots[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 17);
                        bullets[burstSlots[0]].angle = 0;
                        steerBulletToward(player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 17, burstSlots[0]);
                        burstCount = 1;
                        break;
                    case 11:
                        burstCount = 0;
                        bullets[burstSlots[burstCount]].setPosition(enemies[activeIndex].x, (enemies[activeIndex].animFrame == 1) ? (enemies[activeIndex].y - 16) : (enemies[activeIndex].y - 29));
                        bullets[burstSlots[burstCount]].angle = 0;
                        aimBullet(player.x - enemies[activeIndex].x, (enemies[activeIndex].animFrame == 1) ? (player.y - enemies[activeIndex].y + 16) : (player.y - enemies[activeIndex].y + 29), burstSlots[0]);
                        burstCount = 1;
                        break;
                    case 12:
                        bullets[burstSlots[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y);
                        bullets[burstSlots[0]].angle = 0;
                        steerBulletToward(player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y, burstSlots[0]);
                        burstCount = 1;
                        break;
                    case 13:
                        burstCount = 0;
                        bullets[burstSlots[burstCount]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y);
                        // The enemy's link field counts 0..9 here and picks the velocity pattern
                        // for each shot.
                        enemies[activeIndex].link = (enemies[activeIndex].link + 1) % 10;
                        setPatternVelocity(enemies[activeIndex].link);
                        burstCount = 1;
                        break;
                    case 14:
                        bullets[burstSlots[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                        bullets[burstSlots[0]].angle = 0;
                        steerBulletToward(player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5, burstSlots[0]);
                        burstCount = 1;
                        break;
                    case 15:
                        // Shapes 15 and 16 start from fixed points at y 0 rather than at the
                        // enemy, aim from there, and do not set burstCount.
                        bullets[burstSlots[0]].setPosition(45, 0);
                        bullets[burstSlots[0]].angle = 0;
                        aimBullet(player.x - 45, player.y, burstSlots[0]);
                        break;
                    case 16:
                        bullets[burstSlots[0]].setPosition(131, 0);
                        bullets[burstSlots[0]].angle = 0;
                        aimBullet(player.x - 131, player.y, burstSlots[0]);
                        break;
                    case 17:
                        // shotOffsetsX is indexed by shotOffsetIndex, which cycles 0..9, so the table
                        // needs at least ten entries; successive shots step through its x offsets.
                        bullets[burstSlots[0]].setPosition(enemies[activeIndex].x + shotOffsetsX[shotOffsetIndex],
                                enemies[activeIndex].y + 10);
                        bullets[burstSlots[0]].dx = 0;
                        bullets[burstSlots[0]].dy = 1;
                        ++shotOffsetIndex;
                        if (shotOffsetIndex > 9) {
                            shotOffsetIndex = 0;
                            break;
                        }
                        break;
                }
                // Sets damage, hit sizes and speed per pattern; patterns with no case here leave
                // those fields as the slot last had them.
                switch (pattern) {
                    case 0:
                        configureFirstBullet(3, 6, 6, 6);
                        bullets[burstSlots[0]].kind = 0;
                        break;
                    case 1:
                        configureFirstBullet(4, 6, 7, 5);
                        bullets[burstSlots[0]].kind = 1;
                        // Links the bullet and the enemy both ways: the bullet stores the enemy
                        // index and the enemy stores the bullet slot.
                        bullets[burstSlots[0]].link = activeIndex;
                        enemies[activeIndex].link = burstSlots[0];
                        break;
                    case 2:
                        burstIndex = 0;
                        while (burstIndex < burstCount) {
                            configureBurstBullet(2, 3, 3, 1);
                            bullets[burstSlots[burstIndex]].kind = 2;
                            ++burstIndex;
                        }
                        break;
                    case 3:
                        configureFirstBullet(2, 3, 3, 6);
                        bullets[burstSlots[0]].kind = 2;
                        break;
                    case 4:
                        burstIndex = 0;
                        while (burstIndex < burstCount) {
                            configureBurstBullet(4, 5, 5, 2);
                            bullets[burstSlots[burstIndex]].kind = 3;
                            bullets[burstSlots[burstIndex]].frameNo = 0;
                            ++burstIndex;
                        }
                        break;
                    case 6:
                        // Pattern 6 configures bullets only when fired with shape 4.
                        if (shape != 4) {
                            break;
                        }
                        burstIndex = 0;
                        while (burstIndex < burstCount) {
                            configureBurstBullet(4, 3, 3, 2);
                            bullets[burstSlots[burstIndex]].kind = 2;
                            ++burstIndex;
                        }
                        break;
                    case 7:
                    case 8:
                        configureFirstBullet(2, 3, 3, 2);
                        bullets[burstSlots[0]].kind = 2;
                        break;
                    case 11:
                    case 17:
                        configureFirstBullet(5, 3, 3, 2);
                        bullets[burstSlots[0]].kind = 4;
                        bullets[burstSlots[0]].frameNo = 0;
                        break;
                    case 12:
                        configureFirstBullet(5, 10, 10, 2);
                        bullets[burstSlots[0]].kind = 5;
                        bullets[burstSlots[0]].frameNo = 0;
                        break;
                    case 13:
                        configureFirstBullet(3, 3, 3, 7);
                        bullets[burstSlots[0]].kind = 2;
                        break;
                    case 14:
                    case 51:
                        burstIndex = 0;
                        while (burstIndex < burstCount) {
                            configureBurstBullet(3, 3, 3, 2);
                            bullets[burstSlots[burstIndex]].kind = 2;
                            ++burstIndex;
                        }
                        break;
                    case 16:
                    case 25:
                    case 28:
                        configureFirstBullet(4, 3, 3, 3);
                        bullets[burstSlots[0]].kind = 2;
                        break;
                    case 19:
                        configureFirstBullet(4, 3, 3, 1);
                        bullets[burstSlots[0]].kind = 2;
                        break;
                    case 20:
                        configureFirstBullet(3, 3, 3, 2);
                        bullets[burstSlots[0]].kind = 4;
                        bullets[burstSlots[0]].frameNo = 0;
                        break;
                    case 21:
                    case 23:
                    case 24:
                        configureFirstBullet(5, 3, 3, 2);
                        bullets[burstSlots[0]].kind = 2;
                        break;
                    case 22:
                        configureFirstBullet(5, 6, 6, 2);
                        bullets[burstSlots[0]].kind = 0;
                        break;
                    case 26:
                        configureFirstBullet(8, 5, 5, 3);
                        bullets[burstSlots[0]].kind = 6;
                        bullets[burstSlots[0]].animFrame = 0;
                        bullets[burstSlots[0]].frameNo = 0;
                        break;
                    case 27:
                        // With shape 5, pattern 27 fires a plain kind-2 bullet; otherwise a kind-7
                        // bullet with damage 6 and a larger hit box.
                        if (shape == 5) {
                            configureFirstBullet(2, 3, 3, 2);
                            bullets[burstSlots[0]].kind = 2;
                            break;
                        }
                        configureFirstBullet(6, 8, 8, 2);
                        bullets[burstSlots[0]].kind = 7;
                        bullets[burstSlots[0]].frameNo = 0;
                        break;
                }
                return;
            }
            ++burstSlots[0];
        }
    }

    /**
     * Uses burstIndex as the burst position, so callers loop burstIndex from 0 below burstCount.
     */
    private void configureBurstBullet(int damage, int hitW, int hitH, int speed) {
        bullets[burstSlots[burstIndex]].damage = damage;
        bullets[burstSlots[burstIndex]].hitW = hitW;
        bullets[burstSlots[burstIndex]].hitH = hitH;
        bullets[burstSlots[burstIndex]].speed = speed;
    }

    /**
     * Always configures the first bullet of the burst.
     */
    private void configureFirstBullet(int damage, int hitW, int hitH, int speed) {
        bullets[burstSlots[0]].damage = damage;
        bullets[burstSlots[0]].hitW = hitW;
        bullets[burstSlots[0]].hitH = hitH;
        bullets[burstSlots[0]].speed = speed;
    }

    /**
     * Sets the velocity of the bullet in slot burstSlots[burstCount], so callers set burstCount
     * to the bullet's position in the burst first. dirX and dirY are left holding the signs used.
     */
    private void computeVelocity(int dx, int dy) {
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else {
            dirX = 1;
        }
        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else {
            dirY = 1;
        }
        // Chooses one of five headings in the quarter from the slope of the offset, then applies
        // the signs. Example: dx 4, dy 10 fails 10 >= 24 and passes 30 >= 20, so the velocity is
        // (1, 3) before signs.
        if (dy >= 6 * dx) {
            bullets[burstSlots[burstCount]].dx = 0;
            bullets[burstSlots[burstCount]].dy = 3;
        } else if (3 * dy >= 5 * dx) {
            bullets[burstSlots[burstCount]].dx = 1;
            bullets[burstSlots[burstCount]].dy = 3;
        } else if (5 * dy >= 3 * dx) {
            bullets[burstSlots[burstCount]].dx = 2;
            bullets[burstSlots[burstCount]].dy = 2;
        } else if (6 * dy >= dx) {
            bullets[burstSlots[burstCount]].dx = 3;
            bullets[burstSlots[burstCount]].dy = 1;
        } else {
            bullets[burstSlots[burstCount]].dx = 3;
            bullets[burstSlots[burstCount]].dy = 0;
        }
        bullets[burstSlots[burstCount]].dx *= dirX;
        bullets[burstSlots[burstCount]].dy *= dirY;
    }

    // Turns the bullet one of twelve direction steps toward the target and sets its velocity.
    private void steerBulletToward(int dx, int dy, int index) {
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else {
            dirX = 1;
        }
        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else {
            dirY = 1;
        }
        // Picks a target step for a down-right offset: 0 is straight down, 11 and 10 lie between,
        // 9 is straight right. Example: dx 10, dy 3 fails dy >= 5dx and dy >= dx, passes 5dy >=
        // dx, so the target is 10.
        if (dy >= 5 * dx) {
            bullets[index].direction = 0;
        } else if (dy >= dx) {
            bullets[index].direction = 11;
        } else if (5 * dy >= dx) {
            bullets[index].direction = 10;
        } else {
            bullets[index].direction = 9;
        }
        // Mirrors across the vertical axis so steps 0..3 cover down to left; (12 - 0) % 12 keeps
        // straight down at 0.
        if (dirX == -1) {
            bullets[index].direction = (12 - bullets[index].direction) % 12;
        }
        // Mirrors across the horizontal axis: (18 - f) % 12 maps 0 to 6 (up), keeps 3 and 9, and
        // maps 10 to 8.
        if (dirY == -1) {
            bullets[index].direction = (12 - bullets[index].direction + 6) % 12;
        }
        // The stored angle moves one step per call toward direction, taking the shorter way round;
        // when the target is exactly opposite it steps by 11, that is backwards. Afterwards direction
        // equals the new angle, so the velocity below follows the turned heading, not the target.
        // Example: angle 0 and target 10 gives angle 11, and the next call gives 10.
        if (bullets[index].angle != bullets[index].direction) {
            if (bullets[index].angle < 6) {
                if ((bullets[index].angle + 6) % 12 > bullets[index].direction &&
                        bullets[index].angle < bullets[index].direction) {
                    bullets[index].direction = (bullets[index].angle + 1) % 12;
                    bullets[index].angle = bullets[index].direction;
                } else {
                    bullets[index].direction = (bullets[index].angle + 11) % 12;
                    bullets[index].angle = bullets[index].direction;
                }
            } else if ((bullets[index].angle + 6) % 12 <= bullets[index].direction &&
                    bullets[index].angle >= bullets[index].direction) {
                bullets[index].direction = (bullets[index].angle + 11) % 12;
                bullets[index].angle = bullets[index].direction;
            } else {
                bullets[index].direction = (bullets[index].angle + 1) % 12;
                bullets[index].angle = bullets[index].direction;
            }
        }
        // Each step gives a speed of about 3 per frame; 0 is down, 3 left, 6 up, 9 right.
        switch (bullets[index].direction) {
            case 0:
                bullets[index].dx = 0;
                bullets[index].dy = 3;
                return;
            case 1:
                bullets[index].dx = -1;
                bullets[index].dy = 2;
                return;
            case 2:
                bullets[index].dx = -2;
                bullets[index].dy = 1;
                return;
            case 3:
                bullets[index].dx = -3;
                bullets[index].dy = 0;
                return;
            case 4:
                bullets[index].dx = -2;
                bullets[index].dy = -1;
                return;
            case 5:
                bullets[index].dx = -1;
                bullets[index].dy = -2;
                return;
            case 6:
                bullets[index].dx = 0;
                bullets[index].dy = -3;
                return;
            case 7:
                bullets[index].dx = 1;
                bullets[index].dy = -2;
                return;
            case 8:
                bullets[index].dx = 2;
                bullets[index].dy = -1;
                return;
            case 9:
                bullets[index].dx = 3;
                bullets[index].dy = 0;
                return;
            case 10:
                bullets[index].dx = 2;
                bullets[index].dy = 1;
                return;
            case 11:
                bullets[index].dx = 1;
                bullets[index].dy = 2;
                return;
        }
    }

    // Turns the bullet one step of its eight directions toward (dx, dy) and sets its velocity.
    private void aimBullet(int dx, int dy, int index) {
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else {
            dirX = 1;
        }

        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else {
            dirY = 1;
        }

        // With absolute values taken, the slope picks the bucket: dy/dx of 2.5 or more counts as
        // straight down (0), 0.4 or more as the down-right diagonal (7), and anything shallower as
        // right (6). E.g. dx 10, dy 5: 10 < 50 but 25 >= 20, so 7.
        if (2 * dy >= 5 * dx) {
            bullets[index].direction = 0;
        } else if (5 * dy >= 2 * dx) {
            bullets[index].direction = 7;
        } else {
            bullets[index].direction = 6;
        }

        bullets[index].dx *= dirX;
        bullets[index].dy *= dirY;

        // Mirroring moves the bucket to the right side: a negative dx maps 7 to 1 and 6 to 2
        // through (8 - d) % 8, and a negative dy maps 0 to 4, 7 to 5 and 1 to 3 through (12 - d) %
        // 8.
        if (dirX == -1) {
            bullets[index].direction = (8 - bullets[index].direction) % 8;
        }
        if (dirY == -1) {
            bullets[index].direction = (8 - bullets[index].direction + 4) % 8;
        }

        // The step is +1 when the target lies strictly within the four notches above
        // angle, and -1 otherwise. A target exactly opposite always turns -1. E.g. prev 1
        // and target 3 give 2; prev 6 and target 0 give 7. Because angle is updated here,
        // a target equal to it leaves the bullet's heading as it is.
        if (bullets[index].angle != bullets[index].direction) {
            if (bullets[index].angle < 4) {
                if ((bullets[index].angle + 4) % 8 > bullets[index].direction && bullets[index].angle < bullets[index].direction) {
                    bullets[index].direction = (bullets[index].angle + 1) % 8;
                    bullets[index].angle = bullets[index].direction;
                } else {
                    bullets[index].direction = (bullets[index].angle + 7) % 8;
                    bullets[index].angle = bullets[index].direction;
                }
            } else if ((bullets[index].angle + 4) % 8 <= bullets[index].direction && bullets[index].angle >= bullets[index].direction) {
                bullets[index].direction = (bullets[index].angle + 7) % 8;
                bullets[index].angle = bullets[index].direction;
            } else {
                bullets[index].direction = (bullets[index].angle + 1) % 8;
                bullets[index].angle = bullets[index].direction;
            }
        }

        // Direction 0 is +y and the numbers rise toward -x. Axis moves are 3, and diagonals are 2
        // on each axis.
        switch (bullets[index].direction) {
            case 0:
                bullets[index].dx = 0;
                bullets[index].dy = 3;
                break;
            case 1:
                bullets[index].dx = -2;
                bullets[index].dy = 2;
                break;
            case 2:
                bullets[index].dx = -3;
                bullets[index].dy = 0;
                break;
            case 3:
                bullets[index].dx = -2;
                bullets[index].dy = -2;
                break;
            case 4:
                bullets[index].dx = 0;
                bullets[index].dy = -3;
                break;
            case 5:
                bullets[index].dx = 2;
                bullets[index].dy = -2;
                break;
            case 6:
                bullets[index].dx = 3;
                bullets[index].dy = 0;
                break;
            case 7:
                bullets[index].dx = 2;
                bullets[index].dy = 2;
        }
    }

    /**
     * Sets the velocity of the bullet named by burstSlots[burstCount]. Patterns 0 to 5 sweep x from
     * -6 to 6 and patterns 6 to 9 sweep back, all with positive y. Any other value leaves the
     * velocity as it was.
     */
    private void setPatternVelocity(int pattern) {
        switch (pattern) {
            case 0:
                bullets[burstSlots[burstCount]].dx = -6;
                bullets[burstSlots[burstCount]].dy = 6;
                break;
            case 1:
            case 9:
                bullets[burstSlots[burstCount]].dx = -3;
                bullets[burstSlots[burstCount]].dy = 8;
                break;
            case 2:
            case 8:
                bullets[burstSlots[burstCount]].dx = -1;
                bullets[burstSlots[burstCount]].dy = 9;
                break;
            case 3:
            case 7:
                bullets[burstSlots[burstCount]].dx = 1;
                bullets[burstSlots[burstCount]].dy = 9;
                break;
            case 4:
            case 6:
                bullets[burstSlots[burstCount]].dx = 3;
                bullets[burstSlots[burstCount]].dy = 8;
                break;
            case 5:
                bullets[burstSlots[burstCount]].dx = 6;
                bullets[burstSlots[burstCount]].dy = 6;
        }
    }

    private void updateBullets() {
        // The loop counter is the field spriteIndex, so it holds 40 after this method.
        for (spriteIndex = 0; spriteIndex < 40; spriteIndex++) {
            if (!bullets[spriteIndex].active) {
                continue;
            }

            // Once a bullet of kind 4, 5 or 7 is hit, this is its only movement. The checks below
            // skip the rest of the update, so it stays active and is never bounds-tested.
            if (bullets[spriteIndex].destroyed && scrolling) {
                bullets[spriteIndex].y++;
            }

            if (bullets[spriteIndex].kind == 4) {
                if (bullets[spriteIndex].destroyed) {
                    continue;
                }

                // Kind 4 collides with a 2-pixel margin on each axis; kinds 5 and 7 use none. The
                // loop keeps going after a hit, so one bullet can clear several playerShots entries
                // in the same update. Nothing collides while the player is inactive.
                for (int i = 0; i < 25; i++) {
                    if (playerShots[i].active && player.active
                            && absDiff(bullets[spriteIndex].x, playerShots[i].x) <= bullets[spriteIndex].hitW + playerShots[i].hitW + 2
                            && absDiff(bullets[spriteIndex].y, playerShots[i].y) <= bullets[spriteIndex].hitH + playerShots[i].hitH + 2) {
                        bullets[spriteIndex].destroyed = true;
                        playerShots[i].active = false;
                    }
                }

                bullets[spriteIndex].timer++;
                // Re-aiming happens at timer 5, 10, ..., 55, which gives eleven corrections.
                if (bullets[spriteIndex].timer % 5 == 0 && bullets[spriteIndex].timer < 60 && player.active) {
                    steerBulletToward(player.x - bullets[spriteIndex].x, player.y - bullets[spriteIndex].y, spriteIndex);
                }
            } else if (bullets[spriteIndex].kind == 5) {
                if (bullets[spriteIndex].destroyed) {
                    continue;
                }

                for (int i = 0; i < 25; i++) {
                    if (playerShots[i].active && player.active
                            && absDiff(bullets[spriteIndex].x, playerShots[i].x) <= bullets[spriteIndex].hitW + playerShots[i].hitW
                            && absDiff(bullets[spriteIndex].y, playerShots[i].y) <= bullets[spriteIndex].hitH + playerShots[i].hitH) {
                        bullets[spriteIndex].destroyed = true;
                        playerShots[i].active = false;
                    }
                }

                bullets[spriteIndex].timer++;
                // The limit of 12 allows only two corrections here, at timer 5 and 10.
                if (bullets[spriteIndex].timer % 5 == 0 && bullets[spriteIndex].timer < 12 && player.active) {
                    aimBullet(player.x - bullets[spriteIndex].x, player.y - bullets[spriteIndex].y, spriteIndex);
                }
            } else if (bullets[spriteIndex].kind == 6) {
                // explosion: grows and shrinks over time, then disappears
                if (bullets[spriteIndex].timer < 15) {
                    // Until timer 22 the explosion keeps the half size it was spawned with. The
                    // box then peaks at 14 for timer 28 to 34, and the explosion goes inactive at
                    // 46.
                    bullets[spriteIndex].animFrame = 0;
                } else if (bullets[spriteIndex].timer < 22) {
                    bullets[spriteIndex].animFrame = 1;
                } else if (bullets[spriteIndex].timer < 25) {
                    bullets[spriteIndex].hitW = 7;
                    bullets[spriteIndex].hitH = 7;
                    bullets[spriteIndex].animFrame = 2;
                } else if (bullets[spriteIndex].timer < 28) {
                    bullets[spriteIndex].hitW = 9;
                    bullets[spriteIndex].hitH = 9;
                    bullets[spriteIndex].animFrame = 3;
                } else if (bullets[spriteIndex].timer < 35) {
                    bullets[spriteIndex].hitW = 14;
                    bullets[spriteIndex].hitH = 14;
                    bullets[spriteIndex].animFrame = 4;
                } else if (bullets[spriteIndex].timer < 40) {
                    bullets[spriteIndex].hitW = 12;
                    bullets[spriteIndex].hitH = 12;
                    bullets[spriteIndex].animFrame = 5;
                } else if (bullets[spriteIndex].timer < 43) {
                    bullets[spriteIndex].hitW = 9;
                    bullets[spriteIndex].hitH = 9;
                    bullets[spriteIndex].animFrame = 6;
                } else if (bullets[spriteIndex].timer < 46) {
                    bullets[spriteIndex].animFrame = 7;
                } else {
                    bullets[spriteIndex].active = false;
                }
                bullets[spriteIndex].timer++;
            } else if (bullets[spriteIndex].kind == 7) {
                if (bullets[spriteIndex].destroyed) {
                    continue;
                }

                for (int i = 0; i < 25; i++) {
                    if (playerShots[i].active && player.active
                            && absDiff(bullets[spriteIndex].x, playerShots[i].x) <= bullets[spriteIndex].hitW + playerShots[i].hitW
                            && absDiff(bullets[spriteIndex].y, playerShots[i].y) <= bullets[spriteIndex].hitH + playerShots[i].hitH) {
                        bullets[spriteIndex].destroyed = true;
                        playerShots[i].active = false;
                    }
                }

                bullets[spriteIndex].timer++;
                if (bullets[spriteIndex].timer % 5 == 0 && bullets[spriteIndex].timer < 60 && player.active) {
                    aimBullet(player.x - bullets[spriteIndex].x, player.y - bullets[spriteIndex].y, spriteIndex);
                }
            }

            // The test uses the position before this update's move, so a bullet can sit one step
            // outside 0..176 by 0..208 for an update before it is deactivated. The step is speed
            // times velocity: speed 2 with (-2, 2) moves 4 pixels on each axis.
            if (bullets[spriteIndex].y <= screenHeight && bullets[spriteIndex].x >= 0
                    && bullets[spriteIndex].x <= screenWidth && bullets[spriteIndex].y >= 0) {
                bullets[spriteIndex].x += bullets[spriteIndex].speed * bullets[spriteIndex].dx;
                bullets[spriteIndex].y += bullets[spriteIndex].speed * bullets[spriteIndex].dy;
            } else {
                bullets[spriteIndex].active = false;
            }
        }
    }

    private void runEnemyScript() {
        // Rewinding to frame 2 or 3 with the tick at 0 keeps these frame ranges looping while the
        // flag or type holds, so the actor never reaches lastFrame and is never deactivated
        // there.
        if (enemies[activeIndex].special) {
            if (stage == 1) {
                if (midBossActive && enemies[activeIndex].frame > 9) {
                    enemies[activeIndex].frame = 2;
                    enemies[activeIndex].frameTick = 0;
                } else if (finalBossActive && enemies[activeIndex].frame > 12) {
                    enemies[activeIndex].frame = 3;
                    enemies[activeIndex].frameTick = 0;
                }
            } else if (stage == 2) {
                if (enemies[activeIndex].type == 16) {
                    if (enemies[activeIndex].frame > 6) {
                        enemies[activeIndex].frame = 2;
                        enemies[activeIndex].frameTick = 0;
                    }
                } else if (enemies[activeIndex].type == 19) {
                    if (enemies[activeIndex].frame > 11) {
                        enemies[activeIndex].frame = 2;
                        enemies[activeIndex].frameTick = 0;
                    }
                } else if (enemies[activeIndex].frame > 3) {
                    enemies[activeIndex].frame = 2;
                    enemies[activeIndex].frameTick = 0;
                }
            } else if (stage == 3) {
                if (midBossActive && enemies[activeIndex].frame > 11) {
                    enemies[activeIndex].frame = 2;
                    enemies[activeIndex].frameTick = 0;
                } else if (finalBossActive && enemies[activeIndex].frame > 5) {
                    enemies[activeIndex].frame = 2;
                    enemies[activeIndex].frameTick = 0;
                }
            }
        }

        // each level has its own animation table
        switch (stage) {
            case 1:
                // Row layout: entry [2] is the last frame number and [3] is the script's type. Frame
                // f keeps its move code, duration and shot shape at f*3+2, f*3+3 and f*3+4, so frame
                // 0 would read [2] and [3] as its move code and duration. A stage other than 1, 2
                // or 3 leaves these fields as the previous call set them.
                moveCode = (short) Stage1Frames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 2];
                frameDuration = (short) Stage1Frames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 3];
                shotShape = (short) Stage1Frames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 4];
                frameType = (short) Stage1Frames.frames[enemies[activeIndex].kind][3];
                lastFrame = (short) Stage1Frames.frames[enemies[activeIndex].kind][2];
                break;
            case 2:
                moveCode = (short) Stage2Frames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 2];
                frameDuration = (short) Stage2Frames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 3];
                shotShape = (short) Stage2Frames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 4];
                frameType = (short) Stage2Frames.frames[enemies[activeIndex].kind][3];
                lastFrame = (short) Stage2Frames.frames[enemies[activeIndex].kind][2];
                break;
            case 3:
                moveCode = (short) Stage3Frames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 2];
                frameDuration = (short) Stage3Frames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 3];
                shotShape = (short) Stage3Frames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 4];
                frameType = (short) Stage3Frames.frames[enemies[activeIndex].kind][3];
                lastFrame = (short) Stage3Frames.frames[enemies[activeIndex].kind][2];
                break;
        }

        // Each frame lasts frameDuration + 1 updates: the tick is set to -1 and then incremented
        // to 0, so a duration of 3 runs ticks 0, 1, 2 and 3. The pattern fires before the
        // last-frame check, so the final frame still spawns its pattern.
        if (enemies[activeIndex].frameTick == frameDuration) {
            if (shotShape != 0) {
                spawnPattern(frameType, shotShape);
            }

            if (enemies[activeIndex].frame == lastFrame) {
                enemies[activeIndex].active = false;
                return;
            }

            // The fields loaded above still describe the finished frame, so on the update that
            // advances, the move below uses that frame's code once more.
            enemies[activeIndex].frame++;
            enemies[activeIndex].frameTick = -1;
        }

        enemies[activeIndex].frameTick++;

        // Type 4 flips only after the first tick of move 38, type 0 flips only during move 27, and
        // type 24 maps move codes 9 to 16 onto eight facing frames.
        switch (frameType) {
            case 4:
                if (moveCode != 38 || enemies[activeIndex].frameTick == 0) {
                    enemies[activeIndex].flipped = false;
                } else {
                    enemies[activeIndex].flipped = true;
                }
                break;
            case 0:
                if (moveCode == 27) {
                    enemies[activeIndex].flipped = true;
                } else {
                    enemies[activeIndex].flipped = false;
                }
                break;
            case 1:
                // Returning here means the drop of 5 replaces both the correction below and the
                // move-code step for this update.
                if (moveCode == 26) {
                    enemies[activeIndex].y += 5;
                    return;
                }
                break;
            case 12:
                if (moveCode == 30) {
                    enemies[activeIndex].animFrame = 1;
                } else if (moveCode == 31) {
                    enemies[activeIndex].animFrame = 2;
                } else if (moveCode == 32) {
                    enemies[activeIndex].animFrame = 3;
                }
                break;
            case 23:
            case 51:
                if (moveCode == 11) {
                    enemies[activeIndex].animFrame = 0;
                } else if (moveCode == 33) {
                    enemies[activeIndex].animFrame = 1;
                } else {
                    enemies[activeIndex].animFrame = 2;
                }
                break;
            case 24:
                switch (moveCode) {
                    case 11:
                        enemies[activeIndex].animFrame = 0;
                        break;
                    case 14:
                        enemies[activeIndex].animFrame = 1;
                        break;
                    case 10:
                        enemies[activeIndex].animFrame = 2;
                        break;
                    case 16:
                        enemies[activeIndex].animFrame = 3;
                        break;
                    case 12:
                        enemies[activeIndex].animFrame = 4;
                        break;
                    case 15:
                        enemies[activeIndex].animFrame = 5;
                        break;
                    case 9:
                        enemies[activeIndex].animFrame = 6;
                        break;
                    case 13:
                        enemies[activeIndex].animFrame = 7;
                        break;
                }
        }

        // Move codes 0 to 8 and 27 all add one to y. While midBossActive, finalBossActive or stageCleared is set,
        // this cancels that step and leaves only the speed-based part.
        if ((midBossActive || finalBossActive || stageCleared) && (moveCode <= 8 || moveCode == 27)) {
            enemies[activeIndex].y--;
        }

        // Move codes not listed leave the position unchanged.
        switch (moveCode) {
            case 0:
                enemies[activeIndex].x += enemies[activeIndex].speed;
                enemies[activeIndex].y++;
                break;
            case 1:
                enemies[activeIndex].x -= enemies[activeIndex].speed;
                enemies[activeIndex].y++;
                break;
            case 2:
            case 30:
            case 31:
            case 32:
                enemies[activeIndex].y += enemies[activeIndex].speed;
                enemies[activeIndex].y++;
                break;
            case 3:
                enemies[activeIndex].y -= enemies[activeIndex].speed;
                enemies[activeIndex].y++;
                break;
            case 4:
                // Diagonal codes step speed - 1 on each axis. Codes 18 to 25 step speed - 3 on one
                // axis for a shallower angle, e.g. speed 4 gives code 18 a step of (+1, +3).
                enemies[activeIndex].x += enemies[activeIndex].speed - 1;
                enemies[activeIndex].y += enemies[activeIndex].speed - 1;
                enemies[activeIndex].y++;
                break;
            case 5:
                enemies[activeIndex].x -= enemies[activeIndex].speed - 1;
                enemies[activeIndex].y += enemies[activeIndex].speed - 1;
                enemies[activeIndex].y++;
                break;
            case 6:
                enemies[activeIndex].x += enemies[activeIndex].speed - 1;
                enemies[activeIndex].y -= enemies[activeIndex].speed - 1;
                enemies[activeIndex].y++;
                break;
            case 7:
                enemies[activeIndex].x -= enemies[activeIndex].speed - 1;
                enemies[activeIndex].y -= enemies[activeIndex].speed - 1;
                enemies[activeIndex].y++;
                break;
            case 8:
            case 34:
                enemies[activeIndex].y++;
                break;
            case 9:
                enemies[activeIndex].x += enemies[activeIndex].speed;
                break;
            case 10:
                enemies[activeIndex].x -= enemies[activeIndex].speed;
                break;
            case 11:
                enemies[activeIndex].y += enemies[activeIndex].speed;
                break;
            case 12:
                enemies[activeIndex].y -= enemies[activeIndex].speed;
                break;
            case 13:
                enemies[activeIndex].x += enemies[activeIndex].speed - 1;
                enemies[activeIndex].y += enemies[activeIndex].speed - 1;
                break;
            case 14:
                enemies[activeIndex].x -= enemies[activeIndex].speed - 1;
                enemies[activeIndex].y += enemies[activeIndex].speed - 1;
                break;
            case 15:
                enemies[activeIndex].x += enemies[activeIndex].speed - 1;
                enemies[activeIndex].y -= enemies[activeIndex].speed - 1;
                break;
            case 16:
                enemies[activeIndex].x -= enemies[activeIndex].speed - 1;
                enemies[activeIndex].y -= enemies[activeIndex].speed - 1;
                break;
            case 17:
                if (frameType == 4) {
                    // Codes 17 and 38 advance timer by 4 and code 27 (type 1 only) by 1, always
                    // wrapping within 0 to 15.
                    enemies[activeIndex].timer = (enemies[activeIndex].timer + 4) % 16;
                }
                break;
            case 18:
                enemies[activeIndex].x += enemies[activeIndex].speed - 3;
                enemies[activeIndex].y += enemies[activeIndex].speed - 1;
                break;
            case 20:
                enemies[activeIndex].x -= enemies[activeIndex].speed - 3;
                enemies[activeIndex].y += enemies[activeIndex].speed - 1;
                break;
            case 22:
                enemies[activeIndex].x += enemies[activeIndex].speed - 3;
                enemies[activeIndex].y -= enemies[activeIndex].speed - 1;
                break;
            case 24:
                enemies[activeIndex].x -= enemies[activeIndex].speed - 3;
                enemies[activeIndex].y -= enemies[activeIndex].speed - 1;
                break;
            case 19:
                enemies[activeIndex].x += enemies[activeIndex].speed - 1;
                enemies[activeIndex].y += enemies[activeIndex].speed - 3;
                break;
            case 21:
                enemies[activeIndex].x -= enemies[activeIndex].speed - 1;
                enemies[activeIndex].y += enemies[activeIndex].speed - 3;
                break;
            case 23:
                enemies[activeIndex].x += enemies[activeIndex].speed - 1;
                enemies[activeIndex].y -= enemies[activeIndex].speed - 3;
                break;
            case 25:
                enemies[activeIndex].x -= enemies[activeIndex].speed - 1;
                enemies[activeIndex].y -= enemies[activeIndex].speed - 3;
                break;
            case 27:
                if (frameType == 1) {
                    enemies[activeIndex].timer = (enemies[activeIndex].timer + 1) % 16;
                }
                enemies[activeIndex].y++;
                break;
            case 33:
                break;
            case 35:
                enemies[activeIndex].y--;
                break;
            case 38:
                enemies[activeIndex].timer = (enemies[activeIndex].timer + 4) % 16;
        }
    }

    private void loadStoryText() {
        // 156 is the wrap width passed to wrapText.
        dialogLines = wrapText(font, "\u5728\u575a\u679c\u94f6\u6cb3\u7684\u6797\u5fb7\u7cfb\u5185\u7684\u963f\u8499\u5e1d\u56fd\u884c\u661f,\u5df2\u7ecf\u88ab\u8003\u62c9\u5e1d\u56fd\u6bc1\u706d\u4e86\u3002\u963f\u8499\u548c\u592b\u4eba, \u6218\u58eb, \u6b63\u5728\u5c1d\u8bd5\u627e\u5230\u63d0\u9ad8\u529b\u91cf\u7684\u65b9\u6cd5\uff0c\u5e76\u8b66\u544a\u5979\u7684\u76df\u53cb\u884c\u661f\u5373\u5c06\u5230\u6765\u5371\u9669\u3002 \u7136\u800c\uff0c\u5979\u7684\u52aa\u529b\u4f3c\u4e4e\u767d\u8d39\u4e86\u3002\u5f53\u65f6\u95f4\u673a\u5668\u5728\u76df\u53cb\u661f\u7403\u7740\u9646\u7684\u65f6\u5019\u3002 \u540c\u65f6\uff0c\u654c\u4eba\u4e5f\u91c7\u53d6\u4e86\u65b0\u7684\u653b\u51fb\u3002 \u8003\u62c9 \u5e1d\u56fd\u5df2\u7ecf\u4fb5\u5165\u4e86\u661f\u7403\uff0c\u5e76\u6b63\u5728\u5c55\u5f00\u75af\u72c2\u7684\u6bc1\u706d\u884c\u52a8\u3002\u4e00\u4e2a\u9884\u8a00\u8005\u540c\u65f6\u4e5f\u662f\u9f99\u7684\u56fd\u738b\uff0c\u9884\u8a00\u9644\u8fd1\u4e00\u4e2a\u661f\u661f\u843d\u4e0b\uff0c\u800c\u4e14\u53ea\u6709\u85c9\u7531\u5b83\u7684\u5e2e\u52a9\uff0c\u624d\u80fd\u7ed3\u675f\u5927\u6df7\u4e71\u7684\u65f6\u4ee3\u3002 \u963f\u8499\u627e\u5230\u8fd9\u4e2a\u9884\u8a00\u8005\uff0c\u5e76\u4e14\u5728\u4ed6\u7684\u5e2e\u52a9\u4e0b\u5f00\u59cb\u4e86\u6c38\u65e0\u4f11\u6b62\u7684\u65c5\u7a0b", 156);
    }

    protected void loadSounds() {
        try {
            // Loads /sound/0.mid to /sound/6.mid into the slot of the same number. Any exception
            // ends the loop, so players after the failing one stay null.
            for (int i = 0; i < 7; i++) {
                audioPlayers[i] = Manager.createPlayer(this.getClass().getResourceAsStream(
                        new StringBuffer().append("/sound/").append(i).append(".mid").toString()),
                        "audio/midi");
                audioPlayers[i].realize();

                // Players 0 to 4 repeat 255 times; 5 and 6 play once.
                if (i < 5) {
                    audioPlayers[i].setLoopCount(255);
                } else {
                    audioPlayers[i].setLoopCount(1);
                }
            }
        } catch (Exception e) {
        }
    }

    // Creates the record store on first use; slots below 2 load settings and high scores,
    // other slots load a saved game.
    protected void loadSave(int slot) {
        System.gc();
        try {
            recordStore = RecordStore.openRecordStore("dragon1", true);

            byte[] emptyRecord = new byte[40];
            byte[] scoreRecord = new byte[20];
            int i;

            // A new store gets eight records, numbered from 1: record 1 holds saveData, record 2
            // the 20-byte high-score record (five 4-byte ints), and records 3 to 8 the 40-byte
            // save slots. This branch loads nothing, so highScores and the player keep their
            // current values.
            if (recordStore.getNumRecords() < 2) {
                saveData[0] = 1;
                saveData[1] = 1;
                saveData[2] = 0;
                saveData[3] = 1;

                for (i = emptyRecord.length - 1; i >= 0; i--) {
                    emptyRecord[i] = 0;
                }

                recordStore.addRecord(saveData, 0, saveData.length);
                recordStore.addRecord(scoreRecord, 0, scoreRecord.length);
                recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
                recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
                recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
                recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
                recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
                recordStore.addRecord(emptyRecord, 0, emptyRecord.length);

                writeInt(emptyRecord, 0, 0);
                writeInt(emptyRecord, 4, 0);
                writeInt(emptyRecord, 8, 0);
                writeInt(emptyRecord, 12, 0);
                writeInt(emptyRecord, 16, 0);
                writeInt(emptyRecord, 20, 0);
                writeInt(emptyRecord, 24, 0);
                writeInt(emptyRecord, 28, 0);
                writeInt(emptyRecord, 32, 0);
                // A new slot has every field at 0 except the last int, which is read back as
                // player.hp and so starts at 19.
                writeInt(emptyRecord, 36, 19);

                recordStore.setRecord(3, emptyRecord, 0, emptyRecord.length);
                recordStore.setRecord(4, emptyRecord, 0, emptyRecord.length);
                recordStore.setRecord(5, emptyRecord, 0, emptyRecord.length);
                recordStore.setRecord(6, emptyRecord, 0, emptyRecord.length);
                recordStore.setRecord(7, emptyRecord, 0, emptyRecord.length);
                recordStore.setRecord(8, emptyRecord, 0, emptyRecord.length);
            } else if (slot < 2) {
                // saveData is replaced by the stored array and takes its length.
                saveData = recordStore.getRecord(1);

                byte[] record = recordStore.getRecord(2);

                for (i = 0; i < 5; i++) {
                    highScores[i] = readInt(record, 4 * i);
                }
            } else {
                // Slot n reads record n + 1, so slots 2 to 7 cover records 3 to 8. The layout in
                // 4-byte ints is kind, points, five collected items, itemCount, selectedSlot, hp.
                byte[] record = recordStore.getRecord(slot + 1);

                player.kind = readInt(record, 0);
                player.points = readInt(record, 4);
                collectedItems[0] = readInt(record, 8);
                collectedItems[1] = readInt(record, 12);
                collectedItems[2] = readInt(record, 16);
                collectedItems[3] = readInt(record, 20);
                collectedItems[4] = readInt(record, 24);
                itemCount = readInt(record, 28);
                selectedSlot = readInt(record, 32);
                player.hp = readInt(record, 36);
                player.points = 0;
            }

            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    // Record 1 holds the settings, record 2 the high scores, record slot + 1 a saved game.
    protected void saveProgress(int slot) {
        if (slot < 2) {
            try {
                recordStore = RecordStore.openRecordStore("dragon1", true);
                if (0 == slot) {
                    recordStore.setRecord(1, saveData, 0, saveData.length);
                    if (0 != saveData[1]) {
                    }
                } else {
                    // Five scores of four bytes each.
                    byte[] scoreRecord = new byte[20];
                    for (int k = 0; k < 5; k++) {
                        writeInt(scoreRecord, 4 * k, highScores[k]);
                    }
                    recordStore.setRecord(2, scoreRecord, 0, scoreRecord.length);
                }
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        } else if (slot < 5) {
            // Raises the counter by at most one per call and never past 3. This keeps the level
            // menu's count, saveData[0] + 1, within the four levelNames entries. Example: with
            // saveData[0] = 1, slot 4 raises it to 2, not 3.
            if ((saveData[0] < ((slot - 1))) && (saveData[0] < 3)) {
                saveData[0]++;
                try {
                    recordStore = RecordStore.openRecordStore("dragon1", true);
                    recordStore.setRecord(1, saveData, 0, saveData.length);
                    recordStore.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
            savedPowerLevel = player.kind;
            savedPoints = player.points;
            savedItem0 = collectedItems[0];
            savedItem1 = collectedItems[1];
            savedItem2 = collectedItems[2];
            savedItem3 = collectedItems[3];
            savedItem4 = collectedItems[4];
            savedItemCount = itemCount;
            savedSelectedSlot = selectedSlot;
            savedHp = player.hp;
            try {
                recordStore = RecordStore.openRecordStore("dragon1", true);
                // Ten big-endian ints at 4-byte offsets, 40 bytes in all. Anything reading this
                // record must take the fields at these offsets, in this order.
                byte[] b = new byte[40];
                writeInt(b, 0, savedPowerLevel);
                writeInt(b, 4, savedPoints);
                writeInt(b, 8, savedItem0);
                writeInt(b, 12, savedItem1);
                writeInt(b, 16, savedItem2);
                writeInt(b, 20, savedItem3);
                writeInt(b, 24, savedItem4);
                writeInt(b, 28, savedItemCount);
                writeInt(b, 32, savedSelectedSlot);
                writeInt(b, 36, savedHp);
                // Slots 2 to 4 go to records 3 to 5, and slots from 5 go to records 6 onward.
                // setRecord does not create a record, so a missing one throws. Like every store
                // error here, that error is dropped without a trace.
                recordStore.setRecord((slot + 1), b, 0, b.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        } else {
            // Same rule for the counter in saveData[3], which the level menu reads when
            // saveData[2] is nonzero. Slot 5 here matches slot 2 above.
            if ((saveData[3] < (slot - 4)) && (saveData[3] < 3)) {
                saveData[3]++;
                try {
                    recordStore = RecordStore.openRecordStore("dragon1", true);
                    recordStore.setRecord(1, saveData, 0, saveData.length);
                    recordStore.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
            savedPowerLevel = player.kind;
            savedPoints = player.points;
            savedItem0 = collectedItems[0];
            savedItem1 = collectedItems[1];
            savedItem2 = collectedItems[2];
            savedItem3 = collectedItems[3];
            savedItem4 = collectedItems[4];
            savedItemCount = itemCount;
            savedSelectedSlot = selectedSlot;
            savedHp = player.hp;
            try {
                recordStore = RecordStore.openRecordStore("dragon1", true);
                byte[] b = new byte[40];
                writeInt(b, 0, savedPowerLevel);
                writeInt(b, 4, savedPoints);
                writeInt(b, 8, savedItem0);
                writeInt(b, 12, savedItem1);
                writeInt(b, 16, savedItem2);
                writeInt(b, 20, savedItem3);
                writeInt(b, 24, savedItem4);
                writeInt(b, 28, savedItemCount);
                writeInt(b, 32, savedSelectedSlot);
                writeInt(b, 36, savedHp);
                recordStore.setRecord((slot + 1), b, 0, b.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    protected void insertScore() {
        int i;
        for (i = 0; i < 5; i++) {
            // The table stays in descending order. An equal score goes below the existing one, and
            // a score no higher than all five is not entered.
            if (highScores[i] >= player.points) {
                continue;
            } else {
                // At i = 4 only the last place is overwritten, so nothing shifts.
                if (4 != i) {
                    // shift the lower scores down by one place
                    int[] shifted = new int[4 - i];
                    System.arraycopy(highScores, i, shifted, 0, shifted.length);
                    System.arraycopy(shifted, 0, highScores, (i + 1), shifted.length);
                }
                highScores[i] = player.points;
                return;
            }
        }
    }

    /**
     * Big-endian, matching writeInt. Each byte is masked with 255 so a negative byte does not
     * sign-extend over the higher bits.
     */
    private int readInt(byte[] b, int pos) {
        return (b[1 + pos] & 255) << 16 | (b[0 + pos] & 255) << 24
                | (b[2 + pos] & 255) << 8 | b[3 + pos] & 255;
    }

    /**
     * Stores val high byte first: 300 becomes 0, 0, 1, 44.
     */
    private void writeInt(byte[] b, int pos, int val) {
        b[0 + pos] = (byte) (val >> 24 & 255);
        b[1 + pos] = (byte) (val >> 16 & 255);
        b[2 + pos] = (byte) (val >> 8 & 255);
        b[3 + pos] = (byte) (val >> 0 & 255);
    }

    protected void paint(Graphics g) {
        if(levelListOpen){
            System.out.println("cwcw");
        }
        System.out.println("state="+state);
        
        this.g = g;
        this.updateSoftKeys();

        // Resets the clip to the whole 176×208 screen, since drawing helpers leave narrower clips
        // behind.
        g.setClip(0, 0, screenWidth, screenHeight);
        switch (this.state) {
            case 1:
                this.drawLoadingScreen(g);
                break;
            case 2:
                this.drawBackground(g);
                if (this.chainSwinging) {
                    this.drawChain(g);
                }

                // Layers are painted back to front, so later calls cover earlier ones.
                this.drawEnemies(g);
                this.drawEnemyBullets(g);
                this.drawTitleImage(g);

                if (this.mainMenuOpen) {
                    this.drawMenuList(g, menuLabelsPlay, this.cursor, 1, menuLabelsPlay.length - 1, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
                    this.drawMenuOptions(g);
                }

                // Drawn last so the soft key bar sits over everything else.
                this.drawSoftKeyBar(g);
                break;
            case 3:
                // Gameplay is drawn only while gameMenuOpen is false, and the break below ends the
                // case. With gameMenuOpen set, control falls through to the pause menu.
                if (!this.gameMenuOpen) {
                    if (this.dialogOpen && this.dialogKind != 1) {
                        this.drawStoryFrame(g);
                        this.drawStoryText(g);
                    } else if (this.stage == 1 && this.stageFrame == 0) {
                        this.drawBlackScreen(g);
                    } else {
                        this.drawBackground(g);
                        // When dialogOpen is set, dialogSpeakers is indexed with stage - 1 before the
                        // stage 3 test runs, so stage must then be 1 or more.
                        if (!this.dialogOpen || dialogSpeakers[this.stage - 1][this.dialogCount] == 2
                                || this.stage == 3) {
                            this.drawEnemies(g);
                            this.drawPlayerShots(g);
                        }
                        if (this.stage == 1 && this.chainSwinging) {
                            this.drawChain(g);
                        }
                         if (!this.player.destroyed) {
                            if (this.wingsActive) {
                                this.drawWings(g);
                            }
                            if (this.crashing) {
                                this.drawCrashColumn(g);
                            }
                            if (this.beamActive) {
                                this.drawBeam(g);
                            }
                            if (this.bombing) {
                                this.drawBombRing(g);
                            }
                        }
                        this.drawExplosions(g);
                        this.drawEnemyBullets(g);
                        if (!this.dialogOpen) {
                            this.drawPickups(g);
                        }
                        if (!this.gameOverShown) {
                            if (!this.dialogOpen) {
                                this.drawPlayer(g);
                            }
                            if (this.stageCleared) {
                                this.drawStageClear(g);
                            }

                            if (this.scrollTicks < 25) {
                                this.drawStartLabel(g);
                            }
                            
                        }
                        if (!this.dialogOpen) {
                            this.drawSlotMarker(g);
                            this.drawSlots(g);
                        }
                        this.drawHud(g);
                        this.drawHpBar(g);

                        if (!this.dialogOpen) {
                            this.drawGauge(g);
                        }
                        if (this.gameOverShown) {
                            this.drawGameOver(g);

                        }

                        if (!this.gameOverShown && this.dialogKind == 1 && this.dialogOpen) {
                            this.drawDialogSpeaker(g);
                            this.drawBossDialog(g);
                        }
                    }
                    break;
                }
                
                // In the sub-screen the first pause entry is skipped: the list starts at index 1
                // with one item fewer.
                this.drawMenuList(g, menuLabelsPause, this.cursor, gameOverShown?1:0, gameOverShown?menuLabelsPause.length - 1:menuLabelsPause.length, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
                this.drawMenuOptions(g);
                this.drawSoftKeyBar(g);
                break;
            case 4:
                this.drawResultFrame(g);
                this.drawStageResult(g, this.tallyStep);
                if (this.gameMenuOpen) {
                    this.drawMenuList(g, menuLabelsPause, this.cursor, 0, menuLabelsPause.length, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
                    this.drawMenuOptions(g);
                }
                this.drawSoftKeyBar(g);
                break;
            case 6:
                this.drawHelp(g);
                this.drawSoftKeyBar(g);
                break;
            case 7:
                this.drawAbout(g);
                this.drawSoftKeyBar(g);
                break;
            case 8:
                this.drawScores(g);
                this.drawSoftKeyBar(g);
                break;
                case 777:
                     g.setColor(0x78BAD8);
                     g.fillRect(0, 0, 176, 208);
                     g.setColor(0xff0000);
                     g.drawString("按#键可发送短信", 88, 64, Graphics.BOTTOM|Graphics.HCENTER);
                     g.drawString("来增加您的关卡数.", 88, 84, Graphics.BOTTOM|Graphics.HCENTER);
                     g.drawString("短信资费: 1元/条.", 88, 104, Graphics.BOTTOM|Graphics.HCENTER);
                     g.drawString("按*键取消返回游戏", 88, 124, Graphics.BOTTOM|Graphics.HCENTER);
                     break;
             case 778:
                 g.setColor(0x78BAD8);
                 g.fillRect(0, 0, 176, 208);
                 g.setColor(0xff0000);
                 g.drawString("按#键可发送短信", 88, 64, Graphics.BOTTOM|Graphics.HCENTER);
                 g.drawString("增加您的生命值.", 88, 84, Graphics.BOTTOM|Graphics.HCENTER);
                 g.drawString("短信资费: 1元/条.", 88, 104, Graphics.BOTTOM|Graphics.HCENTER);
                 g.drawString("按*键取消返回游戏", 88, 124, Graphics.BOTTOM|Graphics.HCENTER);
                 break;
        }
    }

    private void drawBlackScreen(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private void drawScores(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(this.boldFont);
        g.setColor(0xff0000);
        g.drawString("得分", 88, 20, Graphics.TOP | Graphics.HCENTER);
        g.setFont(this.font);
        g.setColor(0xffffff);
        for (int place = 0; place < 5; place++) {
            String buf = (String.valueOf(place + 1)) + ".";
            g.drawString(buf, 16, 50 + place * 28, 0);
            buf = (highScores[place]) + " " + "分";
            g.drawString(buf, 32, 50 + place * 28, 0);
        }
    
    }

    private void drawAbout(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(this.boldFont);
        g.setColor(0xff0000);
        g.drawString("关于", 88, 20, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xffffff);
        
        g.drawString(version, 88, 80, Graphics.TOP | Graphics.HCENTER);
       
    }

    /**
     * Fills the strip from softKeyBarTop to the bottom edge as the soft key bar. The left text sits at x
     * 2 and the right text is flush with the right edge; anchor 20 is TOP | LEFT.
     */
    private void drawSoftKeyBar(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x499090);
        g.fillRect(0, softKeyBarTop, screenWidth, screenHeight-softKeyBarTop);
        g.setColor(0x000000);
        g.setFont(font);
        if (this.leftText != null) {
            g.drawString(this.leftText, 2, screenHeight - this.defaultFont.getHeight(), 20);
        }
        if (this.rightText != null) {
            g.drawString(this.rightText, screenWidth - this.defaultFont.stringWidth(this.rightText), screenHeight - this.defaultFont.getHeight(), 20);
        }
    }

    private void drawHelp(Graphics g) {
        int lineHeight = font.getHeight() + 1;
        // helpScroll is the scroll position in lines. The title and text shift up by that many line
        // heights.
        int top = helpScroll * lineHeight;
        
        // How many lines fit between the top margin of 20 and softKeyBarTop; this sets the thumb length.
        int k = (softKeyBarTop - 20) / font.getHeight();
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        this.drawScrollbar(g, softKeyBarTop, 8, helpScroll, helpScroll + k, helpItems.length, 0x000000, 0xc0c0c0, 0xff);
        g.setColor(0xff0000);

        g.drawString("帮助", 88, 4 - top, Graphics.TOP | Graphics.HCENTER);

        g.setColor(0xffffff);
        // The width of 166 keeps the text clear of the 8-pixel scrollbar at the right edge. The
        // height of softKeyBarTop keeps it above the soft key bar.
        g.setClip(0, 0, 166, softKeyBarTop);
        drawTextLines(g, 0, softKeyBarTop, font, helpItems, 2, 20 - top, 20);
    }

    /**
     * Draws only lines whose top lies in [clipTop, clipBottom), but advances y for every line so
     * hidden lines keep their place. Each line takes the font height plus 1. Returns the y below
     * the last line.
     */
    public static int drawTextLines(Graphics g, int clipTop, int clipBottom, Font font, String lines[], int x, int y, int anchor) {
        int lineHeight = font.getHeight() + 1;
        for (int i = 0; i < lines.length; i++) {
            if (clipTop <= y && y < clipBottom) {
                g.drawString(lines[i], x, y, anchor);
            }
            y += lineHeight;
        }
        return y;
    }

    public void drawScrollbar(Graphics g, int viewHeight, int trackWidth, int start, int end, int total, int trackColor, int innerColor, int thumbColor) {
        // total must be above 0. Example: viewHeight 180, start 5, end 15 and total 30 give a
        // thumb starting at 30 with height 60.
        int thumbTop = viewHeight * start / total;
        int end2 = end;
        // end is clamped so a view past the last line does not stretch the thumb beyond the track.
        if (end2 > total) {
            end2 = total;
        }
        int thumbHeight = viewHeight * end2 / total - thumbTop;
        g.setColor(trackColor);
        g.fillRect(screenWidth - trackWidth, 0, trackWidth, viewHeight);
        g.setColor(innerColor);
        g.fillRect(screenWidth - (trackWidth - 1), 1, trackWidth - 2, viewHeight - 2);
        g.setColor(thumbColor);
        g.fillRect(screenWidth - (trackWidth - 1), thumbTop + 1, trackWidth - 2, thumbHeight - 2);
    }

    private void drawMenuOptions(Graphics g) {
        if (this.newGameDifficultyOpen) {
            drawMenuList(g, difficultyLabels, this.newGameDifficulty, 0, 2, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
        if (this.loadDifficultyOpen) {
            drawMenuList(g, difficultyLabels, this.loadDifficulty, 0, 2, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
        if (this.levelListOpen) {
            drawMenuList(g, levelNames, this.selectedLevel, 0, (this.saveData[2] != 0) ? this.saveData[3] + 1 : this.saveData[0] + 1, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
        if (this.settingsOpen) {
            drawMenuList(g, ((this.saveData[1] == 1) ? soundOnLabels : soundOffLabels), this.settingsCursor, 0, 2, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
    }

    protected void drawMenuList(Graphics g, String[] items, int selected, int first, int count, int color1, int color2, int color3, int color4, int color5, int color6, int maxSelection) {
        // Panel height is the item rows plus 7 pixels of border, with the panel's bottom edge at
        // softKeyBarTop.
        int h = count * (font.getHeight()) + 7;
        // A selection above the first shown item is clamped to it.
        if (selected < first) {
            selected = first;
        }
        // too many items for the space above the soft key bar: show a window around the selection
        if (h > softKeyBarTop) {
            // Example: softKeyBarTop 180 with a 16-pixel font leaves room for (180 - 7) / 16 = 10 rows.
            // first moves so that the selection is the last visible row. first + count must not
            // pass items.length.
            count = (softKeyBarTop - 7) / font.getHeight();
            h = count * font.getHeight() + 7;
            if (selected - first >= count) {
                first = selected - count + 1;
            }
        }
        drawPanel(g, softKeyBarTop, h, color1, color2, color3, color4);
        g.setColor(color6);
        g.fillRect(3, softKeyBarTop - h + 3 + font.getHeight() * (selected - first), 169, font.getHeight());
        int y = softKeyBarTop - h + 3;
        g.setFont(font);
        g.setColor(color5);
        for (int q = first; q < first + count; q++) {
            g.drawString(items[q], 10, y, Graphics.TOP | Graphics.LEFT);
            y += font.getHeight();
        }
        // Every caller shown passes -1, so the selected row is marked only by the color6 bar.
        if (maxSelection != -1) {
            g.setColor(color1);
            g.drawString(items[selected], 10, softKeyBarTop - h + 3 + font.getHeight() * (selected - first), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Four stacked fills from the bottom edge up: outer color1, then color2 offset 4 and color3
     * offset 2 as edges, then color4 as the face inset 3.
     */
    public void drawPanel(Graphics g, int bottom, int h, int color1, int color2, int color3, int color4) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(color1);
        g.fillRect(0, bottom - h, screenWidth, h);
        g.setColor(color2);
        g.fillRect(4, bottom - h + 4, 171, h - 5);
        g.setColor(color3);
        g.fillRect(2, bottom - h + 2, 171, h - 5);
        g.setColor(color4);
        g.fillRect(3, bottom - h + 3, 169, h - 7);
    }

    private void drawStoryText(Graphics g) {
        g.setColor(0xffffff);
        g.setFont(this.font);
        g.setClip(10, 18, 166, 166);
        if (dialogKind == 0) {
            // dialogKind 0 scrolls the lines up one pixel per timer tick.
            drawTextLines(g, 20, 190, font, dialogLines, 11, 20 - timer, 20);
        } else {
            drawEpilogue(g);
        }
    }

    private void drawEpilogue(Graphics g) {
        if (this.timer > 120) {
            g.drawImage(images[139], 23, 15, 0);
        }
        g.setFont(this.font);
        // fade the text in and out over a 120-tick cycle
        int l = this.timer % 120;
        if (l < 5) {
           g.setColor(0x000000);
        } else if (l < 10) {
           g.setColor(0x444444);
        } else if (l < 20) {
           g.setColor(0x888888);
        } else if (l < 30) {
           g.setColor(0xcccccc);
        } else if (l < 70) {
           g.setColor(0xffffff);
        } else if (l < 80) {
           g.setColor(0xcccccc);
        } else if (l < 90) {
           g.setColor(0x888888);
        } else if (l < 100) {
           g.setColor(0x444444);
        } else {
           g.setColor(0x000000);
        }
        // The lines show while timer is under 100, then nothing until 120. After that come image
        // 139 and the continue text, which keeps fading with the 120-tick cycle.
        if (timer < 100) {
            drawTextLines(g, 40, 180, font, dialogLines, 88, 60, Graphics.TOP | Graphics.HCENTER);
        } else if (timer > 120) {
            g.drawString("继续......", 88, 170, Graphics.TOP | Graphics.HCENTER);
        }

    }

    private void drawBossDialog(Graphics g) {
        drawDialogPanel(g);
        g.setColor(0xffffff);
        g.setFont(this.smallFont);
        drawTextLines(g, 170, 196, smallFont, dialogLines, 8, 170 - (smallFont.getHeight() + 1) * this.dialogCount * 2, 20);
    }

    private void drawDialogPanel(Graphics g) {
        // A 33-pixel left cap, six 18-pixel middle slices, a 2-pixel filler and a 33-pixel right
        // cap cover the width exactly: 33 + 108 + 2 + 33 = 176.
        this.drawClipped(g, 0, 160, this.images[72], 0, 0, 33, 48);
        this.drawClipped(g, 33, 160, this.images[72], 15, 0, 18, 48);
        this.drawClipped(g, 51, 160, this.images[72], 15, 0, 18, 48);
        this.drawClipped(g, 69, 160, this.images[72], 15, 0, 18, 48);
        this.drawClipped(g, 87, 160, this.images[72], 15, 0, 18, 48);
        this.drawClipped(g, 105, 160, this.images[72], 15, 0, 18, 48);
        this.drawClipped(g, 123, 160, this.images[72], 15, 0, 18, 48);
        this.drawClipped(g, 141, 160, this.images[72], 15, 0, 2, 48);
        this.drawClipped(g, 143, 160, this.images[72], 15, 0, 33, 48);
    }

    private void drawResultFrame(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // A frame cut from images[72]. 32×32 corners sit at (8,8), (136,8), (8,152) and (136,152),
        // joined by edge pieces 4 pixels thick and 16 long.
        this.drawClipped(g, 8, 8, this.images[72], 0, 0, 32, 32);
        this.drawClipped(g, 40, 8, this.images[72], 16, 0, 16, 4);
        this.drawClipped(g, 56, 8, this.images[72], 16, 0, 16, 4);
        this.drawClipped(g, 72, 8, this.images[72], 16, 0, 16, 4);
        this.drawClipped(g, 88, 8, this.images[72], 16, 0, 16, 4);
        this.drawClipped(g, 104, 8, this.images[72], 16, 0, 16, 4);
        this.drawClipped(g, 120, 8, this.images[72], 16, 0, 16, 4);
        this.drawClipped(g, 136, 8, this.images[72], 16, 0, 32, 32);
        this.drawClipped(g, 8, 40, this.images[72], 0, 16, 4, 16);
        this.drawClipped(g, 8, 56, this.images[72], 0, 16, 4, 16);
        this.drawClipped(g, 8, 72, this.images[72], 0, 16, 4, 16);
        this.drawClipped(g, 8, 88, this.images[72], 0, 16, 4, 16);
        this.drawClipped(g, 8, 104, this.images[72], 0, 16, 4, 16);
        this.drawClipped(g, 8, 120, this.images[72], 0, 16, 4, 16);
        this.drawClipped(g, 8, 136, this.images[72], 0, 16, 4, 16);
        this.drawClipped(g, 8, 152, this.images[72], 0, 16, 32, 32);
        this.drawClipped(g, 164, 40, this.images[72], 44, 16, 4, 16);
        this.drawClipped(g, 164, 56, this.images[72], 44, 16, 4, 16);
        this.drawClipped(g, 164, 72, this.images[72], 44, 16, 4, 16);
        this.drawClipped(g, 164, 88, this.images[72], 44, 16, 4, 16);
        this.drawClipped(g, 164, 104, this.images[72], 44, 16, 4, 16);
        this.drawClipped(g, 164, 120, this.images[72], 44, 16, 4, 16);
        this.drawClipped(g, 164, 136, this.images[72], 44, 16, 4, 16);
        this.drawClipped(g, 40, 180, this.images[72], 16, 44, 16, 4);
        this.drawClipped(g, 56, 180, this.images[72], 16, 44, 16, 4);
        this.drawClipped(g, 72, 180, this.images[72], 16, 44, 16, 4);
        this.drawClipped(g, 88, 180, this.images[72], 16, 44, 16, 4);
        this.drawClipped(g, 104, 180, this.images[72], 16, 44, 16, 4);
        this.drawClipped(g, 120, 180, this.images[72], 16, 44, 16, 4);
        this.drawClipped(g, 136, 152, this.images[72], 16, 16, 32, 32);

    }

    private void drawStoryFrame(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.setClip(3, 3, 172, 204);
        g.drawLine(3, 3, 172, 3);
        g.drawLine(3, 3, 3, 204);
        g.drawLine(3, 204, 172, 204);
        g.drawLine(172, 3, 172, 204);
        g.drawLine(5, 5, 170, 5);
        g.drawLine(5, 5, 5, 202);
        g.drawLine(5, 202, 170, 202);
        g.drawLine(170, 5, 170, 202);
        // blinking skip hint
        if (this.timer / 4 % 2 == 0) {
            // The clip goes back to the whole screen so the frame clip does not cut the hint.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawString("略过: *", 14, screenHeight - this.defaultFont.getHeight()-6,0);
        }
    }

    private void drawDialogSpeaker(Graphics graphics) {
        int height;
        // stage must be at least 1. A cell of 0 draws sheet 70 from x 88 and a cell of 1 draws
        // sheet 69 from x 0, both centred vertically on the 208-pixel screen. Other values draw no
        // image.
        if (dialogSpeakers[this.stage - 1][this.dialogCount] == 0) {
            height = this.images[70].getHeight();
            graphics.drawImage(this.images[70], 88, (screenHeight - height) / 2, 0);
        } else if (dialogSpeakers[this.stage - 1][this.dialogCount] == 1) {
            height = this.images[69].getHeight();
            graphics.drawImage(this.images[69], 0, (screenHeight - height) / 2, 0);
        }

        // The prompt blinks in 4-count halves of bonusPoints: shown for 0 to 3, hidden for 4 to 7.
        // The clip is reset to the full screen first.
        if (this.bonusPoints / 4 % 2 == 0) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawString("略过: *", 6, 148, 0);
        }

    }

    // Draws the stage result screen; lines appear one by one as step grows.
    private void drawStageResult(Graphics graphics, int step) {
        // Steps above 11 draw the full screen; a step of 0 or less draws nothing.
        if (step > 11) {
            step = 11;
        }

        if (step >= 1) {
            graphics.setFont(this.smallFont);
            switch (step) {
                // The cases fall through on purpose: step n draws line n and every line below it,
                // so the screen builds up as step rises. Drawing starts in the small font; case 1
                // switches to the large font for the title and leaves it set.
                case 11:
                    this.drawNumber(graphics, 129, 161, this.player.points);
                case 10:
                    this.drawTextWithOutline(graphics, 30, 160, "总共 : ", 16719872, 7942929);
                case 9:
                    this.drawNumber(graphics, 129, 141, this.baseScore);
                case 8:
                    this.drawTextWithOutline(graphics, 32, 140, "得分 : ", 7339884, 230144);
                case 7:
                    this.drawTextWithOutline(graphics, 75, 118, "=", 7339884, 230144);
                    this.drawNumber(graphics, 129, 120, this.lifeBonus);
                case 6:
                    this.drawLifeBar(graphics);
                case 5:
                    this.drawTextWithOutline(graphics, 32, 105, "生命得分", 7339884, 230144);
                case 4:
                    this.drawTextWithOutline(graphics, 75, 83, "=", 7339884, 230144);
                    this.drawNumber(graphics, 129, 85, this.accuracyBonus);
                case 3:
                    this.drawNumber(graphics, 115, 71, this.accuracy);
                    graphics.drawImage(this.images[73], 129, 72, 0);
                case 2:
                    this.drawTextWithOutline(graphics, 32, 70, "杀怪得分", 7339884, 230144);
                case 1:
                    graphics.setFont(this.largeFont);
                    // The title shows stage - 1 as the stage number.
                    this.drawTextWithOutline(graphics, 30, 30, "关卡 " + (this.stage - 1), 16579836, 254);
                    this.drawTextWithOutline(graphics, 100, 30, "结果", 16579836, 254);
                    break;
                default:
                    break;
            }

        }
    }

    // Draws the player's life bar.
    private void drawLifeBar(Graphics graphics) {
        // Clamping writes back to player.hp, so a negative hp is stored as 0.
        if (this.player.hp < 0) {
            this.player.hp = 0;
        }

        graphics.drawImage(this.images[51], 77, 107, 0);
        graphics.setColor(458496);
        // The bar is 57 pixels: hp * 3 in the first color and the rest in the second. For
        // example, hp 10 gives 30 and 27. It fits only for hp 0 to 19.
        graphics.fillRect(80, 110, this.player.hp * 3, 2);
        graphics.setColor(8407092);
        graphics.fillRect(80 + this.player.hp * 3, 110, 57 - this.player.hp * 3, 2);
    }

    // Draws text with a one-pixel outline.
    private void drawTextWithOutline(Graphics graphics, int x, int y, String text, int color, int outlineColor) {
        // The outline goes first, at four one-pixel offsets, so the centre pass in color covers
        // it. The color left set afterward is color.
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 0);
        graphics.drawString(text, x + 1, y, 0);
        graphics.drawString(text, x, y + 1, 0);
        graphics.drawString(text, x, y - 1, 0);
        graphics.setColor(color);
        graphics.drawString(text, x, y, 0);
    }

    // Draws a number right-aligned at x, at most 7 digits, from the digit strip.
    private void drawNumber(Graphics graphics, int x, int y, int value) {
        int rest = value;
        this.actorIndex = 0;

        while (true) {
            if (this.actorIndex < 7) {
                if (rest != 0) {
                    if (rest % 10 != 0) {
                        // Digit d from 1 to 9 sits at (d - 1) * 8 in the strip, and 0 sits at 72.
                        // For example, 305 draws 5 at x, 0 at x - 8 and 3 at x - 16. Digits past
                        // the seventh are not drawn.
                        this.drawClipped(graphics, x - 8 * this.actorIndex, y, this.images[60], rest % 10 * 8 - 8, 0, 8, 10);
                    } else {
                        this.drawClipped(graphics, x - 8 * this.actorIndex, y, this.images[60], 72, 0, 8, 10);
                    }

                    rest /= 10;
                    ++this.actorIndex;
                    continue;
                }

                // A value of 0 still shows a single 0 digit.
                if (this.actorIndex == 0) {
                    this.drawClipped(graphics, x, y, this.images[60], 72, 0, 8, 10);
                }
            }

            return;
        }
    }

    /**
     * Clears to black and centres sheet 71; anchor 20 is TOP | LEFT.
     */
    private void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(this.images[71], (screenWidth - this.images[71].getWidth()) / 2, (screenHeight - this.images[71].getHeight()) / 2, 20);
        // screenGraphics stays bound to this graphics. drawMirroredPair, drawRingPiece and
        // drawRotated90 draw through it, so they hit a null field until this has run.
        // They also draw onto this Graphics, not the one passed to their callers.
        this.screenGraphics = DirectUtils.getDirectGraphics(graphics);
        this.scratchImage = Image.createImage(screenWidth, screenHeight);
        this.scratchGraphics = this.scratchImage.getGraphics();
        if (this.loadState == 0) {
            graphics.setColor(0);
            // drawRect spans 102 by 11 pixels, so a fill starting at 39 with enemyIndex2 between 0
            // and 100 stays inside the border.
            graphics.drawRect(38, 150, 101, 10);
            graphics.setColor(16711680);
            graphics.fillRect(39, 151, this.enemyIndex2, 9);
        }

    }

    private void drawTitleImage(Graphics graphics) {
        graphics.drawImage(this.images[71], 4, 37, 0);
    }

    // Renders three tile rows of the background into one of the six strip buffers.
    private void buildBackgroundStrip(int stripKey) {
        try {
            int row;
            int tile;
            int tileX;
            if (stripKey % 3 == 1) {
                // The target buffer is ((stripKey - 1) / 3) mod 6, so keys 1-3 use buffer 0, keys
                // 4-6 use buffer 1, and the index wraps after 18 keys. Each buffer holds 3 rows
                // of 11 tiles of 16 pixels, 176 by 48.
                this.newestStrip = (byte) ((stripKey - 1) / 3 % 6);

                for (row = 2; row >= 0; --row) {
                    for (int col = 10; col >= 0; --col) {
                        // Every three keys move the window 3 rows up the table; for example,
                        // key 4 reads rows 95 to 97 of tileSetA, 11 entries per row. Tile
                        // numbers are split by the sheet width in tiles: 12 here, 8 for tileSetB,
                        // 18 for tileSetC.
                        tile = LevelTables.tileSetA[(row + (98 - 3 * ((stripKey - 1) / 3))) * 11 + col];
                        tileX = tile % 12;
                        int tileY = tile / 12;
                        this.drawClipped(this.stripGraphics[this.newestStrip], col * 16, row * 16, this.images[87], tileX * 16, tileY * 16, 16, 16);
                    }
                }
            } else if (stripKey % 3 == 2) {
                this.newestStrip = (byte) ((stripKey - 1) / 3 % 6);

                for (row = 2; row >= 0; --row) {
                    for (int col = 10; col >= 0; --col) {
                        tile = LevelTables.tileSetB[(row + (105 - 3 * ((stripKey - 2) / 3))) * 11 + col];
                        tileX = tile % 8;
                        int tileY = tile / 8;
                        this.drawClipped(this.stripGraphics[this.newestStrip], col * 16, row * 16, this.images[103], tileX * 16, tileY * 16, 16, 16);
                    }
                }
            } else if (stripKey % 3 == 0) {
                this.newestStrip = (byte) ((stripKey - 1) / 3 % 6);

                for (row = 2; row >= 0; --row) {
                    for (int col = 10; col >= 0; --col) {
                        tile = LevelTables.tileSetC[(row + (108 - 3 * ((stripKey - 3) / 3))) * 11 + col];
                        tileX = tile % 18;
                        int tileY = tile / 18;
                        this.drawClipped(this.stripGraphics[this.newestStrip], col * 16, row * 16, this.images[120], tileX * 16, tileY * 16, 16, 16);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void drawBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (!this.player.active) {
            this.bombing = false;
        }

        // the background flickers while a bomb goes off
        if (this.bombing && (this.bombTimer % 16 == 0 || this.bombTimer % 16 == 1 || this.bombTimer % 16 == 4 || this.bombTimer % 16 == 5
                || this.bombTimer % 16 == 6 || this.bombTimer % 16 == 7 || this.bombTimer % 16 == 10 || this.bombTimer % 16 == 11)) {
            // Eight of every sixteen frames (bombTimer mod 16 in 0, 1, 4, 5, 6, 7, 10, 11) return
            // here, leaving only the black fill.
            return;
        }

        this.actorIndex = 5;
        while (this.actorIndex >= 0) {
            // Buffer i lands in slot (6 - i + newestStrip) mod 6, each slot 48 pixels tall. The
            // buffer buildBackgroundStrip last wrote (i == newestStrip) sits on top and lower indices
            // follow downward. For example, newestStrip 2 gives buffers 2, 1, 0, 5, 4, 3 from the
            // top. The whole stack is then shifted by scrollOffset - 80.
            graphics.drawImage(this.stripImages[this.actorIndex], 0, (6 - this.actorIndex + this.newestStrip) % 6 * 48 + this.scrollOffset - 80, 0);
            --this.actorIndex;
        }
    }

    private void drawPlayer(Graphics graphics) {
        ++this.playerFrame;
        if (this.playerFrame >= 12) {
            this.playerFrame = 0;
        }

        // playerFrame 0-3 uses the first sheet of the player's set, 4-5 the second, 6-10 the third
        // and 11 the second again. Sets are three sheets apart and are chosen by kind / 3. The
        // last test only ever sees 11, since playerFrame wraps at 12. The player is drawn only
        // when isPlayerShown returns true.
        if (this.playerFrame < 4 && this.isPlayerShown()) {
            graphics.drawImage(this.images[1 + 3 * (this.player.kind / 3)], this.player.x - 16, this.player.y - 16, 0);
        } else if (this.playerFrame < 6 && this.isPlayerShown()) {
            graphics.drawImage(this.images[2 + 3 * (this.player.kind / 3)], this.player.x - 16, this.player.y - 16, 0);
        } else if (this.playerFrame < 11 && this.isPlayerShown()) {
            graphics.drawImage(this.images[3 + 3 * (this.player.kind / 3)], this.player.x - 16, this.player.y - 16, 0);
        } else if (this.playerFrame <= 12 && this.isPlayerShown()) {
            graphics.drawImage(this.images[2 + 3 * (this.player.kind / 3)], this.player.x - 16, this.player.y - 16, 0);
        }

        if (this.invulnerable) {
            if (this.flashTimer > 22) {
                this.invulnerable = false;
                // Set to -1 so the increment below leaves it at 0 for the next flash. The flash
                // runs while flashTimer goes from 0 to 23.
                this.flashTimer = -1;
            }

            ++this.flashTimer;
        }

        if (this.powerUpGlow && this.player.pickedUp) {
            // Frames 0-14 show three sheets for five frames each: 32-34 with powerUpGlow, 35-37 without.
            // frameNo is never reset here, so the effect shows only if it is below 15 when
            // pickedUp is set.
            if (this.player.frameNo < 15) {
                graphics.drawImage(this.images[32 + this.player.frameNo / 5], this.player.x - 20, this.player.y - 20, 0);
            } else {
                this.player.pickedUp = false;
                this.powerUpGlow = false;
            }

            ++this.player.frameNo;
        } else if (this.player.pickedUp) {
            if (this.player.frameNo < 15) {
                graphics.drawImage(this.images[35 + this.player.frameNo / 5], this.player.x - 20, this.player.y - 20, 0);
            } else {
                this.powerUpGlow = false;
            }

            ++this.player.frameNo;
        }

        if (this.player.destroyed) {
            ++this.player.timer;
            // The player stays active for 35 frames after destroyed before the game-over screen
            // shows.
            if (this.player.timer >= 35) {
                this.player.active = false;
                this.gameOverShown = true;
            }
        }

        if (this.shieldActive) {
            // Sprite 31 blinks out at the end. It is hidden for shieldTimer 82-84, 88-90 and 94-96
            // and shown otherwise up to 100, where shieldActive clears. shieldTimer is not reset here.
            if (this.shieldTimer < 82) {
                graphics.drawImage(this.images[31], this.player.x - 24, this.player.y - 24, 0);
            } else if (this.shieldTimer >= 85) {
                if (this.shieldTimer < 88) {
                    graphics.drawImage(this.images[31], this.player.x - 24, this.player.y - 24, 0);
                } else if (this.shieldTimer >= 91) {
                    if (this.shieldTimer < 94) {
                        graphics.drawImage(this.images[31], this.player.x - 24, this.player.y - 24, 0);
                    } else if (this.shieldTimer >= 97) {
                        graphics.drawImage(this.images[31], this.player.x - 24, this.player.y - 24, 0);
                    }
                }
            }

            if (this.shieldTimer >= 100) {
                this.shieldActive = false;
            }

            ++this.shieldTimer;
        }

        if (this.player.effecting) {
            // effectFrame 0 to 7 steps through sheets 65-68, two frames each, placed around the
            // player offset by effectDx and effectDy. The effect ends after eight frames.
            graphics.drawImage(this.images[65 + this.player.effectFrame / 2], this.player.x + this.player.effectDx - 8, this.player.y + this.player.effectDy - 8, 0);
            ++this.player.effectFrame;
            if (this.player.effectFrame > 7) {
                this.player.effecting = false;
                this.player.effectFrame = 0;
            }
        }

    }

    private void drawWings(Graphics graphics) {
        this.wingSegment = this.wingStep;
        // Starting values above 15 are clamped to 13, 14 or 15, keeping the same remainder mod 3.
        // The step-by-3 loop below then hits the same segments and never reaches wingSegmentImage's
        // 0 above 15. For example, wingStep 20 draws segments 14, 11, 8, 5, 2.
        if (this.wingSegment > 15 && this.wingSegment % 3 == 0) {
            this.wingSegment = 15;
        }

        if (this.wingSegment > 15 && this.wingSegment % 3 == 1) {
            this.wingSegment = 13;
        }

        if (this.wingSegment > 15 && this.wingSegment % 3 == 2) {
            this.wingSegment = 14;
        }

        while (this.wingSegment >= 0) {
            // Each segment is a mirrored pair at x - 23 - n and x - 9 + n, rising 6 pixels per
            // step.
            graphics.drawImage(this.images[this.wingSegmentImage(this.wingSegment)], this.player.x - 7 - this.wingSegment - 16, this.player.y - 31 - 6 * this.wingSegment, 0);
            graphics.drawImage(this.images[this.wingSegmentImage(this.wingSegment)], this.player.x + 7 + this.wingSegment - 16, this.player.y - 31 - 6 * this.wingSegment, 0);
            this.wingSegment -= 3;
        }

        ++this.wingStep;
        // The wings run for wingStep 0 to 50, then reset.
        if (this.wingStep > 50) {
            this.wingsActive = false;
            this.wingStep = 0;
        }

    }

    /**
     * Maps 0-2 to 19, 3-7 to 20, 8-12 to 21, 13-15 to 22 and anything above 15 to 0; negatives
     * give 19.
     */
    private int wingSegmentImage(int step) {
        if (step <= 2) {
            return 19;
        } else if (step <= 7) {
            return 20;
        } else if (step <= 12) {
            return 21;
        } else {
            return step > 15 ? 0 : 22;
        }
    }

    /**
     * Maps 0-3 to 78, 4-8 to 79, 9-13 to 80, 14-18 to 81 and anything above 18 to 0.
     */
    private int chainLinkImage(int step) {
        if (step <= 3) {
            return 78;
        } else if (step <= 8) {
            return 79;
        } else if (step <= 13) {
            return 80;
        } else {
            return step > 18 ? 0 : 81;
        }
    }

    private void drawPlayerShots(Graphics graphics) {
        for (this.actorIndex = 0; this.actorIndex < 25; ++this.actorIndex) {
            if (this.playerShots[this.actorIndex].active) {
                // kind mod 3 picks the size: 0 uses sheet 10 centred by 4, 1 uses sheet 13 centred
                // by 8, and 2 uses sheet 16 centred by 16. A negative kind gives a negative
                // remainder and draws nothing.
                switch (this.playerShots[this.actorIndex].kind % 3) {
                    case 0:
                        this.drawRotatedImage(10, this.playerShots[this.actorIndex].angle, this.playerShots[this.actorIndex].x - 4, this.playerShots[this.actorIndex].y - 4);
                        break;
                    case 1:
                        this.drawRotatedImage(13, this.playerShots[this.actorIndex].angle, this.playerShots[this.actorIndex].x - 8, this.playerShots[this.actorIndex].y - 8);
                        break;
                    case 2:
                        this.drawRotatedImage(16, this.playerShots[this.actorIndex].angle, this.playerShots[this.actorIndex].x - 16, this.playerShots[this.actorIndex].y - 16);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    private void drawCrashColumn(Graphics graphics) {
        // segmentIndex is a scratch copy of crashStep, 8 pixels per unit; drawBeam
        // reuses it as its segment counter.
        this.segmentIndex = this.crashStep;
        this.drawClipped(graphics, this.player.x - 16, this.player.y - this.segmentIndex * 8 - 8, this.images[23], 0, 0, 32, this.segmentIndex * 8);
        if (this.segmentIndex > 4) {
            this.segmentIndex -= 4;

            while (this.segmentIndex > 4) {
                graphics.drawImage(this.images[24], this.player.x - 16, this.player.y - 8 - 8 * this.segmentIndex, 0);
                this.segmentIndex -= 4;
            }

            this.drawClipped(graphics, this.player.x - 16, this.player.y - this.segmentIndex * 8 - 8, this.images[24], 0, 0, 32, this.segmentIndex * 8);
        }
    }

    private void drawBeam(Graphics graphics) {
        this.segmentIndex = 0;

        while (this.segmentIndex < 6) {
            // Six 32-pixel segments of sheet 24 are stacked upward from beamY, 192 pixels in all,
            // raised by crashStep * 8.
            graphics.drawImage(this.images[24], this.beamX - 16, this.beamY - this.segmentIndex * 32 - 32 - this.crashStep * 8, 0);
            ++this.segmentIndex;
        }

    }

    private void drawBombRing(Graphics graphics) {
        // The ring runs for bombTimer 0 to 35; bombTimer is not reset here.
        if (this.bombTimer >= 36) {
            this.bombing = false;
        } else {
            // Cycles three animation frames. drawRingPiece adds this value to its base, so
            // base 25 draws 25-27 and base 28 draws 28-30. Pieces drawn through drawRingPiece
            // are rotated 90 degrees and go to screenGraphics, not to graphics. Three rings follow,
            // each further out: 72 pixels for straight arms and 56 per axis for diagonals.
            this.ringFrame = this.bombTimer % 3;
            this.drawRingPiece(25, this.player.x - 12, this.player.y + 20 + 36 - 36);
            this.drawRingPiece(25, this.player.x - 12, this.player.y - 20 - 36 - 36);
            graphics.drawImage(this.images[25 + this.ringFrame], this.player.x + 24 + 36 - 36, this.player.y - 12, 0);
            graphics.drawImage(this.images[25 + this.ringFrame], this.player.x - 24 - 36 - 36, this.player.y - 12, 0);
            graphics.drawImage(this.images[28 + this.ringFrame], this.player.x + 16 + 28 - 28, this.player.y + 12 + 28 - 28, 0);
            this.drawRingPiece(28, this.player.x - 16 - 28 - 28, this.player.y + 12 + 28 - 28);
            this.drawRingPiece(28, this.player.x + 16 + 28 - 28, this.player.y - 12 - 28 - 28);
            graphics.drawImage(this.images[28 + this.ringFrame], this.player.x - 16 - 28 - 28, this.player.y - 12 - 28 - 28, 0);
            this.drawRingPiece(25, this.player.x - 12, this.player.y + 20 + 36 - 36 + 72);
            this.drawRingPiece(25, this.player.x - 12, this.player.y - 20 - 36 - 36 - 72);
            graphics.drawImage(this.images[25 + this.ringFrame], this.player.x + 24 + 36 - 36 + 72, this.player.y - 12, 0);
            graphics.drawImage(this.images[25 + this.ringFrame], this.player.x - 24 - 36 - 36 - 72, this.player.y - 12, 0);
            graphics.drawImage(this.images[28 + this.ringFrame], this.player.x + 16 + 28 - 28 + 56, this.player.y + 12 + 28 - 28 + 56, 0);
            this.drawRingPiece(28, this.player.x - 16 - 28 - 28 - 56, this.player.y + 12 + 28 - 28 + 56);
            this.drawRingPiece(28, this.player.x + 16 + 28 - 28 + 56, this.player.y - 12 - 28 - 28 - 56);
            graphics.drawImage(this.images[28 + this.ringFrame], this.player.x - 16 - 28 - 28 - 56, this.player.y - 12 - 28 - 28 - 56, 0);
            this.drawRingPiece(25, this.player.x - 12, this.player.y + 20 + 36 - 36 + 72 + 72);
            this.drawRingPiece(25, this.player.x - 12, this.player.y - 20 - 36 - 36 - 72 - 72);
            graphics.drawImage(this.images[28 + this.ringFrame], this.player.x + 16 + 28 - 28 + 56 + 56, this.player.y + 12 + 28 - 28 + 56 + 56, 0);
            this.drawRingPiece(28, this.player.x - 16 - 28 - 28 - 56 - 56, this.player.y + 12 + 28 - 28 + 56 + 56);
            this.drawRingPiece(28, this.player.x + 16 + 28 - 28 + 56 + 56, this.player.y - 12 - 28 - 28 - 56 - 56);
            graphics.drawImage(this.images[28 + this.ringFrame], this.player.x - 16 - 28 - 28 - 56 - 56, this.player.y - 12 - 28 - 28 - 56 - 56, 0);
            ++this.bombTimer;
        }
    }

    private void drawSmallExplosion(Graphics graphics, int offsetX, int offsetY) {
        // Reads the enemies entry at actorIndex, which the caller must set. The ranges share their
        // ends, so two sheets draw at timer 4 and at timer 8. With scrolling the effect is lowered
        // by timer, one pixel per frame.
        if (0 <= this.enemies[this.actorIndex].timer && this.enemies[this.actorIndex].timer <= 4) {
            graphics.drawImage(this.images[38], this.enemies[this.actorIndex].x - 8 + offsetX, this.scrolling ? this.enemies[this.actorIndex].y - 8 + offsetY + this.enemies[this.actorIndex].timer : this.enemies[this.actorIndex].y - 8 + offsetY, 0);
        }

        if (4 <= this.enemies[this.actorIndex].timer && this.enemies[this.actorIndex].timer <= 8) {
            graphics.drawImage(this.images[39], this.enemies[this.actorIndex].x - 8 + offsetX, this.scrolling ? this.enemies[this.actorIndex].y - 8 + offsetY + this.enemies[this.actorIndex].timer : this.enemies[this.actorIndex].y - 8 + offsetY, 0);
        }

        if (8 <= this.enemies[this.actorIndex].timer && this.enemies[this.actorIndex].timer <= 12) {
            graphics.drawImage(this.images[40], this.enemies[this.actorIndex].x - 8 + offsetX, this.scrolling ? this.enemies[this.actorIndex].y - 8 + offsetY + this.enemies[this.actorIndex].timer : this.enemies[this.actorIndex].y - 8 + offsetY, 0);
        }

    }

    private void drawLargeExplosion(Graphics graphics, int offsetX, int offsetY) {
        // Same indexing as the collision effect, using 32-pixel sheets 41-44 centred by 16. Phases
        // 4, 6 and 9 draw two sheets.
        if (0 <= this.enemies[this.actorIndex].timer && this.enemies[this.actorIndex].timer <= 4) {
            graphics.drawImage(this.images[41], this.enemies[this.actorIndex].x - 16 + offsetX, this.scrolling ? this.enemies[this.actorIndex].y - 16 + offsetY + this.enemies[this.actorIndex].timer : this.enemies[this.actorIndex].y - 16 + offsetY, 0);
        }

        if (4 <= this.enemies[this.actorIndex].timer && this.enemies[this.actorIndex].timer <= 6) {
            graphics.drawImage(this.images[42], this.enemies[this.actorIndex].x - 16 + offsetX, this.scrolling ? this.enemies[this.actorIndex].y - 16 + offsetY + this.enemies[this.actorIndex].timer : this.enemies[this.actorIndex].y - 16 + offsetY, 0);
        }

        if (6 <= this.enemies[this.actorIndex].timer && this.enemies[this.actorIndex].timer <= 9) {
            graphics.drawImage(this.images[43], this.enemies[this.actorIndex].x - 16 + offsetX, this.scrolling ? this.enemies[this.actorIndex].y - 16 + offsetY + this.enemies[this.actorIndex].timer : this.enemies[this.actorIndex].y - 16 + offsetY, 0);
        }

        if (9 <= this.enemies[this.actorIndex].timer && this.enemies[this.actorIndex].timer <= 12) {
            graphics.drawImage(this.images[44], this.enemies[this.actorIndex].x - 16 + offsetX, this.scrolling ? this.enemies[this.actorIndex].y - 16 + offsetY + this.enemies[this.actorIndex].timer : this.enemies[this.actorIndex].y - 16 + offsetY, 0);
        }

    }

    // Starts an explosion at the current enemy, in the first free slot.
    private void spawnEnemyExplosion(int offsetX, int offsetY, int delay, int speed) {
        // Takes the first inactive one of the 30 slots; with all slots in use, the request is
        // dropped. timer starts at -delay, so the effect waits delay frames before showing. In
        // drawExplosions, speed 1 or 3 selects the small sheets and any other value the
        // large ones. Reads enemies at actorIndex.
        for (int slot = 0; slot < 30; ++slot) {
            if (!this.explosions[slot].active) {
                this.explosions[slot].x = this.enemies[this.actorIndex].x + offsetX;
                this.explosions[slot].y = this.enemies[this.actorIndex].y + offsetY;
                this.explosions[slot].active = true;
                this.explosions[slot].timer = 0 - delay;
                this.explosions[slot].speed = speed;
                return;
            }
        }

    }

    // Starts an explosion at the player, in the first free slot.
    private void spawnPlayerExplosion(int offsetX, int offsetY, int delay, int speed) {
        // Same slot rules as spawnEnemyExplosion, placed relative to the player.
        for (int slot = 0; slot < 30; ++slot) {
            if (!this.explosions[slot].active) {
                this.explosions[slot].x = this.player.x + offsetX;
                this.explosions[slot].y = this.player.y + offsetY;
                this.explosions[slot].active = true;
                this.explosions[slot].timer = 0 - delay;
                this.explosions[slot].speed = speed;
                return;
            }
        }

    }

    private void drawExplosions(Graphics graphics) {
        for (this.actorIndex = 0; this.actorIndex < 30; ++this.actorIndex) {
            if (this.explosions[this.actorIndex].active) {
                // With scrolling, kinds below 3 drift down a pixel per frame, also while waiting out
                // their delay.
                if (this.scrolling && this.explosions[this.actorIndex].speed < 3) {
                    ++this.explosions[this.actorIndex].y;
                }

                if (this.explosions[this.actorIndex].timer < 0) {
                    ++this.explosions[this.actorIndex].timer;
                } else {
                    if (this.explosions[this.actorIndex].speed != 1 && this.explosions[this.actorIndex].speed != 3) {
                        if (0 <= this.explosions[this.actorIndex].timer && this.explosions[this.actorIndex].timer <= 4) {
                            graphics.drawImage(this.images[41], this.explosions[this.actorIndex].x - 16, this.explosions[this.actorIndex].y - 16, 0);
                        }

                        if (4 <= this.explosions[this.actorIndex].timer && this.explosions[this.actorIndex].timer <= 6) {
                            graphics.drawImage(this.images[42], this.explosions[this.actorIndex].x - 16, this.explosions[this.actorIndex].y - 16, 0);
                        }

                        if (6 <= this.explosions[this.actorIndex].timer && this.explosions[this.actorIndex].timer <= 9) {
                            graphics.drawImage(this.images[43], this.explosions[this.actorIndex].x - 16, this.explosions[this.actorIndex].y - 16, 0);
                        }

                        if (9 <= this.explosions[this.actorIndex].timer && this.explosions[this.actorIndex].timer <= 12) {
                            graphics.drawImage(this.images[44], this.explosions[this.actorIndex].x - 16, this.explosions[this.actorIndex].y - 16, 0);
                        }
                    } else {
                        if (0 <= this.explosions[this.actorIndex].timer && this.explosions[this.actorIndex].timer <= 4) {
                            graphics.drawImage(this.images[38], this.explosions[this.actorIndex].x - 8, this.explosions[this.actorIndex].y - 8, 0);
                        }

                        if (4 <= this.explosions[this.actorIndex].timer && this.explosions[this.actorIndex].timer <= 8) {
                            graphics.drawImage(this.images[39], this.explosions[this.actorIndex].x - 8, this.explosions[this.actorIndex].y - 8, 0);
                        }

                        if (8 <= this.explosions[this.actorIndex].timer && this.explosions[this.actorIndex].timer <= 12) {
                            graphics.drawImage(this.images[40], this.explosions[this.actorIndex].x - 8, this.explosions[this.actorIndex].y - 8, 0);
                        }
                    }

                    // Each effect shows for phases 0 to 12, 13 frames, then frees its slot.
                    ++this.explosions[this.actorIndex].timer;
                    if (this.explosions[this.actorIndex].timer > 12) {
                        this.explosions[this.actorIndex].active = false;
                    }
                }
            }
        }

    }

    // Draws an image and its horizontally flipped copy beside it.
    private void drawMirroredPair(int imageIndex, int x, int y, int mirrorOffset) {
        // Goes through screenGraphics, which drawLoadingScreen sets. 8192 is
        // DirectGraphics.FLIP_HORIZONTAL.
        this.screenGraphics.drawImage(this.images[imageIndex], x, y, 0, 0);
        this.screenGraphics.drawImage(this.images[imageIndex], x + mirrorOffset, y, 0, 8192);
    }

    private void drawRingPiece(int imageIndex, int x, int y) {
        // 90 is DirectGraphics.ROTATE_90. ringFrame, set by drawBombRing,
        // picks the frame 0-2 past imageIndex.
        this.screenGraphics.drawImage(this.images[imageIndex + this.ringFrame], x, y, 0, 90);
    }

    private void drawRotated90(int imageIndex, int x, int y) {
        // Same rotation without the frame offset.
        this.screenGraphics.drawImage(this.images[imageIndex], x, y, 0, 90);
    }

    /**
     * Even directions use baseFrame and odd ones baseFrame+1, each pair turned by 0, 270, 180 or
     * 90 degrees, so eight headings need two images. Values outside 0..7 draw nothing. screenGraphics must
     * be set before any of these helpers runs.
     */
    private void drawRotatedImage(int baseFrame, int dir, int x, int y) {
        switch (dir) {
        case 0:
            screenGraphics.drawImage(images[baseFrame], x, y, 0, 0);
            break;
        case 1:
            screenGraphics.drawImage(images[baseFrame + 1], x, y, 0, 0);
            break;
        case 2:
            screenGraphics.drawImage(images[baseFrame], x, y, 0, 270);
            break;
        case 3:
            screenGraphics.drawImage(images[baseFrame + 1], x, y, 0, 270);
            break;
        case 4:
            screenGraphics.drawImage(images[baseFrame], x, y, 0, 180);
            break;
        case 5:
            screenGraphics.drawImage(images[baseFrame + 1], x, y, 0, 180);
            break;
        case 6:
            screenGraphics.drawImage(images[baseFrame], x, y, 0, 90);
            break;
        case 7:
            screenGraphics.drawImage(images[baseFrame + 1], x, y, 0, 90);
            break;
        }
    }

    /**
     * There are twelve directions in four groups of three frames (frame..frame+2), each group
     * turned by 0, 270, 180 or 90 degrees. The image is centred by subtracting size from the
     * position of bullets[actorIndex], so actorIndex must point at the bullet being drawn.
     */
    private void drawBulletFrame(int frame, int size, int dir) {
        switch (dir) {
        case 0:
            screenGraphics.drawImage(images[frame], bullets[actorIndex].x - size,
                    bullets[actorIndex].y - size, 0, 0);
            break;
        case 1:
            screenGraphics.drawImage(images[frame + 1], bullets[actorIndex].x - size,
                    bullets[actorIndex].y - size, 0, 0);
            break;
        case 2:
            screenGraphics.drawImage(images[frame + 2], bullets[actorIndex].x - size,
                    bullets[actorIndex].y - size, 0, 0);
            break;
        case 3:
            screenGraphics.drawImage(images[frame], bullets[actorIndex].x - size,
                    bullets[actorIndex].y - size, 0, 270);
            break;
        case 4:
            screenGraphics.drawImage(images[frame + 1], bullets[actorIndex].x - size,
                    bullets[actorIndex].y - size, 0, 270);
            break;
        case 5:
            screenGraphics.drawImage(images[frame + 2], bullets[actorIndex].x - size,
                    bullets[actorIndex].y - size, 0, 270);
            break;
        case 6:
            screenGraphics.drawImage(images[frame], bullets[actorIndex].x - size,
                    bullets[actorIndex].y - size, 0, 180);
            break;
        case 7:
            screenGraphics.drawImage(images[frame + 1], bullets[actorIndex].x - size,
                    bullets[actorIndex].y - size, 0, 180);
            break;
        case 8:
            screenGraphics.drawImage(images[frame + 2], bullets[actorIndex].x - size,
                    bullets[actorIndex].y - size, 0, 180);
            break;
        case 9:
            screenGraphics.drawImage(images[frame], bullets[actorIndex].x - size,
                    bullets[actorIndex].y - size, 0, 90);
            break;
        case 10:
            screenGraphics.drawImage(images[frame + 1], bullets[actorIndex].x - size,
                    bullets[actorIndex].y - size, 0, 90);
            break;
        case 11:
            screenGraphics.drawImage(images[frame + 2], bullets[actorIndex].x - size,
                    bullets[actorIndex].y - size, 0, 90);
            break;
        }
    }

    /**
     * flipState 0, 1 and 3 draw frame, frame+1 and frame+2 as they are. 2 and 4 draw frame+1 and
     * frame+2 mirrored with FLIP_HORIZONTAL (8192). Other values draw nothing.
     */
    private void drawFlippedFrame(int frame, int flipState, int x, int y) {
        switch (flipState) {
        case 0:
            screenGraphics.drawImage(images[frame], x, y, 0, 0);
            break;
        case 1:
            screenGraphics.drawImage(images[frame + 1], x, y, 0, 0);
            break;
        case 2:
            screenGraphics.drawImage(images[frame + 1], x, y, 0, 8192);
            break;
        case 3:
            screenGraphics.drawImage(images[frame + 2], x, y, 0, 0);
            break;
        case 4:
            screenGraphics.drawImage(images[frame + 2], x, y, 0, 8192);
            break;
        }
    }

    /**
     * Ten directions come from three frames: 1 and 9 share frame+1, 2, 3, 7 and 8 share frame+2, 4
     * and 6 use frame+1 mirrored, and 5 uses frame mirrored. Values outside 0..9 draw nothing.
     */
    private void drawDirectionalFrame(int frame, int size, int dir, int x,
            int y) {
        switch (dir) {
        case 0:
            screenGraphics.drawImage(images[frame], x - size, y - size, 0, 0);
            break;
        case 1:
        case 9:
            screenGraphics.drawImage(images[frame + 1], x - size, y - size, 0,
                    0);
            break;
        case 2:
        case 3:
        case 7:
        case 8:
            screenGraphics.drawImage(images[frame + 2], x - size, y - size, 0,
                    0);
            break;
        case 4:
        case 6:
            screenGraphics.drawImage(images[frame + 1], x - size, y - size, 0,
                    8192);
            break;
        case 5:
            screenGraphics.drawImage(images[frame], x - size, y - size, 0, 8192);
            break;
        }
    }

    /**
     * There are two passes over the 24 enemy slots: ground types first, then flying types, so the
     * flying ones are painted over them. enemies must hold 24 non-null entries. The loop counter
     * is the field actorIndex, not a local, because setDirection writes enemies[actorIndex].direction.
     */
    private void drawEnemies(Graphics g) {
        for (actorIndex = 0; actorIndex < 24; actorIndex++) {
            if (enemies[actorIndex].active && !isFlyingEnemy(enemies[actorIndex].type)) {
                switch (enemies[actorIndex].type) {
                case 0:
                    if (!enemies[actorIndex].destroyed) {
                        g.drawImage(enemies[actorIndex].flipped ? images[88]
                                : images[89], enemies[actorIndex].x - 8,
                                enemies[actorIndex].y - 8, 0);
                    } else {
                        drawSmallExplosion(g, 0, 0);
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 1:
                    if (!enemies[actorIndex].destroyed) {

                        // frameNo / 4 % 2 switches image every four frames: frames 0-3 show 90, 4-7
                        // show 91, and the cycle repeats.
                        g.drawImage(images[90 + enemies[actorIndex].frameNo / 4 % 2],
                                enemies[actorIndex].x - 12,
                                enemies[actorIndex].y - 12, 0);

                    } else {
                        drawLargeExplosion(g, 0, 0);
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 2:
                case 7:
                    if (!enemies[actorIndex].destroyed) {

                        g.drawImage(images[92 + enemies[actorIndex].frameNo / 4 % 2],
                                enemies[actorIndex].x - 12,
                                enemies[actorIndex].y - 12, 0);

                    } else {
                        drawLargeExplosion(g, 0, 0);
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 5:
                    if (!enemies[actorIndex].destroyed) {
                        g.drawImage(images[98 + enemies[actorIndex].frameNo / 4 % 2],
                                enemies[actorIndex].x - 24,
                                enemies[actorIndex].y - 24, 0);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        // Bullets spawn only while timer is still 0, the first frame of the
                        // death animation, because timer is raised right after. Moving the
                        // increment above this check would skip the burst.
                        if (enemies[actorIndex].timer == 0) {
                            spawnEnemyExplosion(-11, 5, 2, 1);
                            spawnEnemyExplosion(11, 1, 3, 2);
                            spawnEnemyExplosion(0, -11, 7, 1);
                            spawnEnemyExplosion(-6, 4, 8, 2);
                            spawnEnemyExplosion(3, 4, 11, 1);
                        }
                        enemies[actorIndex].timer++;
                        // midBossActive is cleared on every frame of this death animation, not only
                        // the first.
                        midBossActive = false;
                    }
                    break;
                case 10:
                    if (!enemies[actorIndex].destroyed) {
                        g.drawImage(images[104], enemies[actorIndex].x - 8,
                                enemies[actorIndex].y - 24, 0);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        if (enemies[actorIndex].timer == 0) {
                            spawnEnemyExplosion(0, -8, 1, 1);
                            spawnEnemyExplosion(0, 8, 3, 1);
                            spawnEnemyExplosion(0, 1, 8, 1);
                        }
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 11:
                    if (!enemies[actorIndex].destroyed) {
                        g.drawImage(images[105], enemies[actorIndex].x - 16,
                                enemies[actorIndex].y - 48, 0);

                        g.drawImage(images[119], enemies[actorIndex].x - 8,
                                enemies[actorIndex].y - 8 + 17, 0);

                    } else {
                        drawLargeExplosion(g, 0, 0);
                        if (enemies[actorIndex].timer == 0) {
                            spawnEnemyExplosion(0, 12, 1, 2);
                            spawnEnemyExplosion(0, -13, 2, 2);
                            spawnEnemyExplosion(1, 4, 7, 1);
                            spawnEnemyExplosion(-1, -2, 9, 1);
                        }
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 12:
                    if (!enemies[actorIndex].destroyed) {
                        g.drawImage(images[106], enemies[actorIndex].x - 16,
                                enemies[actorIndex].y - 48, 0);

                        // animFrame 0 draws two 111 parts. animFrame 1 swaps the lower one for 110.
                        // animFrame 2 keeps a single 110 at the upper spot. Any other animFrame shows
                        // the body only.
                        if (enemies[actorIndex].animFrame == 0) {

                            g.drawImage(images[111], enemies[actorIndex].x - 8,
                                    enemies[actorIndex].y - 29 - 8, 0);

                            g.drawImage(images[111], enemies[actorIndex].x - 8,
                                    enemies[actorIndex].y - 16 - 8, 0);
                        } else if (enemies[actorIndex].animFrame == 1) {

                            g.drawImage(images[111], enemies[actorIndex].x - 8,
                                    enemies[actorIndex].y - 29 - 8, 0);

                            g.drawImage(images[110], enemies[actorIndex].x - 12,
                                    enemies[actorIndex].y - 16 - 12, 0);
                        } else if (enemies[actorIndex].animFrame == 2) {

                            g.drawImage(images[110], enemies[actorIndex].x - 12,
                                    enemies[actorIndex].y - 29 - 12, 0);
                        }

                    } else {
                        drawLargeExplosion(g, 0, 10);
                        if (enemies[actorIndex].timer == 0) {
                            spawnEnemyExplosion(3, 8, 1, 1);
                            spawnEnemyExplosion(-3, -6, 2, 1);
                            spawnEnemyExplosion(0, 22, 5, 2);
                            spawnEnemyExplosion(0, -23, 5, 2);
                            spawnEnemyExplosion(2, -9, 8, 1);
                            spawnEnemyExplosion(-4, 0, 10, 2);
                            spawnEnemyExplosion(1, 3, 12, 1);
                        }
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 15:
                    if (!enemies[actorIndex].destroyed) {
                        g.drawImage(images[112], enemies[actorIndex].x - 16,
                                enemies[actorIndex].y - 76, 0);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        if (enemies[actorIndex].timer == 0) {
                            spawnEnemyExplosion(3, 38, 1, 2);
                            spawnEnemyExplosion(-3, -36, 1, 2);
                            spawnEnemyExplosion(1, 2, 3, 1);
                            spawnEnemyExplosion(0, 12, 5, 2);
                            spawnEnemyExplosion(0, -13, 5, 2);
                            spawnEnemyExplosion(2, -5, 8, 1);
                            spawnEnemyExplosion(-4, 4, 10, 1);
                            spawnEnemyExplosion(-1, -31, 14, 2);
                            spawnEnemyExplosion(2, 30, 15, 2);
                            spawnEnemyExplosion(-2, -14, 17, 1);
                            spawnEnemyExplosion(1, 17, 18, 1);
                        }
                        enemies[actorIndex].timer++;
                        midBossActive = false;
                    }
                    break;
                case 16:
                    if (!enemies[actorIndex].destroyed) {
                        // setDirection must run first: it stores the heading in direction, which
                        // drawRotatedImage reads next.
                        setDirection(player.x - enemies[actorIndex].x,
                                player.y - enemies[actorIndex].y);
                        drawRotatedImage(114, enemies[actorIndex].direction,
                                enemies[actorIndex].x - 12,
                                enemies[actorIndex].y - 12);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 17:
                    if (!enemies[actorIndex].destroyed) {
                        // Both the image and the vertical offset depend on stage: stage 2 uses 119
                        // at -8, and every other stage uses 121 at -10.
                        g.drawImage(images[stage == 2 ? 119 : 121],
                                enemies[actorIndex].x - 8,
                                enemies[actorIndex].y - (stage == 2 ? 8 : 10), 0);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 18:
                    if (!enemies[actorIndex].destroyed) {
                        g.drawImage(images[113], enemies[actorIndex].x - 24,
                                enemies[actorIndex].y - 26 - 48, 0);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        if (enemies[actorIndex].timer == 0) {
                            spawnEnemyExplosion(8, 58, 1, 1);
                            spawnEnemyExplosion(-3, -16, 1, 2);
                            spawnEnemyExplosion(7, 112, 3, 2);

                            spawnEnemyExplosion(-1, 70, 4, 1);
                            spawnEnemyExplosion(0, 51, 5, 2);
                            spawnEnemyExplosion(9, -1, 5, 2);
                            spawnEnemyExplosion(2, 80, 8, 1);

                            spawnEnemyExplosion(-2, 41, 9, 2);
                            spawnEnemyExplosion(2, 63, 9, 2);
                            spawnEnemyExplosion(-4, 100, 10, 1);
                            spawnEnemyExplosion(0, 30, 12, 2);
                            spawnEnemyExplosion(-9, 70, 14, 1);
                        }
                        finalBossActive = false;
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 19:
                    if (!enemies[actorIndex].destroyed) {
                        drawDirectionalFrame(116, 12, enemies[actorIndex].link,
                                enemies[actorIndex].x, enemies[actorIndex].y);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 20:
                    if (!enemies[actorIndex].destroyed) {
                        g.drawImage(images[121], enemies[actorIndex].x - 8,
                                enemies[actorIndex].y - 8, 0);
                    } else {
                        drawSmallExplosion(g, 0, 0);
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 21:
                    if (!enemies[actorIndex].destroyed) {
                        setDirection(player.x - enemies[actorIndex].x,
                                player.y - enemies[actorIndex].y);
                        // The base image is drawn first so the rotated image from drawRotatedImage
                        // lands on top of it.
                        g.drawImage(images[122], enemies[actorIndex].x - 12,
                                enemies[actorIndex].y - 12, 0);
                        drawRotatedImage(134, enemies[actorIndex].direction,
                                enemies[actorIndex].x - 12,
                                enemies[actorIndex].y - 12);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 22:
                    if (!enemies[actorIndex].destroyed) {
                        setDirection(player.x - enemies[actorIndex].x,
                                player.y - enemies[actorIndex].y);
                        g.drawImage(images[123], enemies[actorIndex].x - 12,
                                enemies[actorIndex].y - 12, 0);
                        drawRotatedImage(136, enemies[actorIndex].direction,
                                enemies[actorIndex].x - 12,
                                enemies[actorIndex].y - 12);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 27:
                    if (!enemies[actorIndex].destroyed) {
                        g.drawImage(images[131], enemies[actorIndex].x - 48,
                                enemies[actorIndex].y - 36, 0);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        if (enemies[actorIndex].timer == 0) {
                            spawnEnemyExplosion(14, 28, 1, 1);
                            spawnEnemyExplosion(-23, -16, 1, 2);
                            spawnEnemyExplosion(7, -12, 3, 2);

                            spawnEnemyExplosion(-1, 20, 4, 1);
                            spawnEnemyExplosion(20, 0, 5, 2);
                            spawnEnemyExplosion(9, -13, 5, 2);
                            spawnEnemyExplosion(-22, 8, 8, 1);

                            spawnEnemyExplosion(-12, -24, 9, 2);
                            spawnEnemyExplosion(2, 5, 9, 2);
                            spawnEnemyExplosion(-4, 11, 10, 1);
                            spawnEnemyExplosion(0, 30, 12, 2);
                            spawnEnemyExplosion(-9, -17, 14, 1);
                        }
                        enemies[actorIndex].timer++;
                        finalBossActive = false;
                    }
                    break;
                case 28:
                    if (!enemies[actorIndex].destroyed) {
                        setDirection(player.x - enemies[actorIndex].x,
                                player.y - enemies[actorIndex].y);
                        drawRotatedImage(132, enemies[actorIndex].direction,
                                enemies[actorIndex].x - 12,
                                enemies[actorIndex].y - 12);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        enemies[actorIndex].timer++;
                    }
                    break;
                }
                // The overlay runs images 61 to 64 for two ticks each: effectFrame 0-1 shows 61
                // and 6-7 shows 64. The increment to 8 ends it and resets the timer and frame. It
                // is drawn after the enemy, so it sits on top.
                if (enemies[actorIndex].effecting) {
                    g.drawImage(images[61 + enemies[actorIndex].effectFrame / 2],
                            enemies[actorIndex].x + enemies[actorIndex].effectDx - 8,
                            enemies[actorIndex].y + enemies[actorIndex].effectDy - 12,
                            0);
                    enemies[actorIndex].effectFrame++;
                    if (enemies[actorIndex].effectFrame > 7) {
                        enemies[actorIndex].effecting = false;
                        enemies[actorIndex].effectTimer = 0;
                        enemies[actorIndex].effectFrame = 0;
                    }
                }
            }
        }
        // 会飞的敌人在上面
        for (actorIndex = 0; actorIndex < 24; actorIndex++) {
            if (enemies[actorIndex].active && isFlyingEnemy(enemies[actorIndex].type)) {
                switch (enemies[actorIndex].type) {
                case 3:
                case 8:
                    if (!enemies[actorIndex].destroyed) {
                        // Frames 0-3 and 8-11 show 94. Frames 4-7 and 12 upward show 95.
                        if (enemies[actorIndex].frameNo < 4) {
                            g.drawImage(images[94], enemies[actorIndex].x - 16,
                                    enemies[actorIndex].y - 12, 0);
                        } else if (enemies[actorIndex].frameNo < 8) {
                            g.drawImage(images[95], enemies[actorIndex].x - 16,
                                    enemies[actorIndex].y - 12, 0);
                        } else if (enemies[actorIndex].frameNo < 12) {
                            g.drawImage(images[94], enemies[actorIndex].x - 16,
                                    enemies[actorIndex].y - 12, 0);
                        } else {
                            g.drawImage(images[95], enemies[actorIndex].x - 16,
                                    enemies[actorIndex].y - 12, 0);
                        }

                    } else {
                        drawLargeExplosion(g, 0, 0);
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 4:
                    if (!enemies[actorIndex].destroyed) {
                        if (enemies[actorIndex].frameNo < 7) {
                            g.drawImage(images[96], enemies[actorIndex].x - 12,
                                    enemies[actorIndex].y - 8, 0);
                        } else {
                            g.drawImage(images[97], enemies[actorIndex].x - 12,
                                    enemies[actorIndex].y - 8, 0);
                        }
                        // Two copies of 77 are drawn 10 pixels to either side. When frameNo % 4 is 0
                        // or 1 they go through g, otherwise through drawRotated90.
                        if (enemies[actorIndex].flipped) {
                            if (enemies[actorIndex].frameNo % 4 < 2) {
                                g.drawImage(images[77],
                                        enemies[actorIndex].x + 10 - 8,
                                        enemies[actorIndex].y + 5 - 8, 0);
                                g.drawImage(images[77],
                                        enemies[actorIndex].x - 10 - 8,
                                        enemies[actorIndex].y + 5 - 8, 0);
                            } else {
                                drawRotated90(77, enemies[actorIndex].x + 10
                                        - 8, enemies[actorIndex].y + 5 - 8);
                                drawRotated90(77, enemies[actorIndex].x - 10
                                        - 8, enemies[actorIndex].y + 5 - 8);
                            }
                        }
                    } else {
                        enemies[actorIndex].timer++;
                        drawSmallExplosion(g, 0, 0);
                    }
                    break;
                case 6:
                    if (!enemies[actorIndex].destroyed) {
                        // This type advances its own frameNo here, modulo 16, so its animation runs
                        // at the draw rate. frameNo / 8 % 2 picks 100 for frames 0-7 and 101 for
                        // 8-15.
                        enemies[actorIndex].frameNo = (enemies[actorIndex].frameNo + 1) % 16;
                        drawMirroredPair(100 + enemies[actorIndex].frameNo / 8 % 2,
                                enemies[actorIndex].x - 48,
                                enemies[actorIndex].y - 24, 48);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        if (enemies[actorIndex].timer == 0) {
                            spawnEnemyExplosion(-11, 3, 1, 1);
                            spawnEnemyExplosion(11, -1, 2, 2);
                            spawnEnemyExplosion(0, 7, 7, 1);
                            spawnEnemyExplosion(-6, -4, 8, 2);
                            spawnEnemyExplosion(3, -4, 11, 1);
                        }
                        enemies[actorIndex].timer++;
                        finalBossActive = false;
                    }
                    break;
                case 13:
                case 14:
                case 25:
                    if (!enemies[actorIndex].destroyed) {
                        // 待机
                        g.drawImage(images[107], enemies[actorIndex].x - 16,
                                enemies[actorIndex].y - 12, 0);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 23:
                case 51:
                    if (!enemies[actorIndex].destroyed) {
                        // animFrame indexes images from 124, so it must stay within the images loaded
                        // from there.
                        g.drawImage(images[124 + enemies[actorIndex].animFrame],
                                enemies[actorIndex].x - 16,
                                enemies[actorIndex].y - 12, 0);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 24:
                    if (!enemies[actorIndex].destroyed) {
                        // animFrame serves as the 0..7 heading for drawRotatedImage, and other values
                        // draw nothing.
                        drawRotatedImage(127, enemies[actorIndex].animFrame,
                                enemies[actorIndex].x - 16,
                                enemies[actorIndex].y - 16);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        enemies[actorIndex].timer++;
                    }
                    break;
                case 26:
                    if (!enemies[actorIndex].destroyed) {
                        // frameNo % 2 alternates 129 and 130 on every frame.
                        drawMirroredPair(129 + enemies[actorIndex].frameNo % 2,
                                enemies[actorIndex].x - 40,
                                enemies[actorIndex].y - 32, 40);
                    } else {
                        drawLargeExplosion(g, 0, 0);
                        if (enemies[actorIndex].timer == 0) {
                            spawnEnemyExplosion(8, 58, 1, 1);
                            spawnEnemyExplosion(-3, -16, 1, 2);
                            spawnEnemyExplosion(27, 12, 3, 2);
                            spawnEnemyExplosion(-21, 15, 4, 1);
                            spawnEnemyExplosion(0, 23, 5, 2);
                            spawnEnemyExplosion(5, -15, 5, 2);
                            spawnEnemyExplosion(2, 0, 8, 1);
                            spawnEnemyExplosion(-2, 41, 9, 2);
                            spawnEnemyExplosion(14, 15, 9, 2);
                            spawnEnemyExplosion(-14, 12, 10, 1);
                            spawnEnemyExplosion(1, 7, 12, 2);
                            spawnEnemyExplosion(-9, 18, 14, 1);
                            spawnEnemyExplosion(9, 18, 15, 1);
                        }
                        enemies[actorIndex].timer++;
                        midBossActive = false;
                    }
                    break;
                }
                if (enemies[actorIndex].effecting) {
                    // Type 46 shows the overlay only in animFrame 0, but effectFrame still advances,
                    // so the effect ends on the same schedule.
                    if (enemies[actorIndex].type != 46
                            || enemies[actorIndex].animFrame == 0) {
                        g.drawImage(
                                images[61 + enemies[actorIndex].effectFrame / 2],
                                enemies[actorIndex].x + enemies[actorIndex].effectDx - 8,
                                enemies[actorIndex].y + enemies[actorIndex].effectDy - 12,
                                0);
                    }
                    enemies[actorIndex].effectFrame++;
                    if (enemies[actorIndex].effectFrame > 7) {
                        enemies[actorIndex].effecting = false;
                        enemies[actorIndex].effectTimer = 0;
                        enemies[actorIndex].effectFrame = 0;
                    }
                }
            }
        }
    }

    // 根据到玩家的偏移量求出当前敌人的 8 方向朝向
    private void setDirection(int dx, int dy) {
        // dirX and dirY keep the signs of the offset on the fields, with zero counted as positive.
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else {
            dirX = 1;
        }
        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else {
            dirY = 1;
        }
        // dx and dy are magnitudes now. If dy is at least 2.5 times dx, the heading is the
        // vertical 0. If dy is at least 0.4 times dx, it is the diagonal 7. Otherwise it is the
        // horizontal 6. Example: dx=10, dy=3 gives 6, since 6 < 50 and 15 < 20. A zero offset
        // gives 0.
        if (2 * dy >= 5 * dx) {
            enemies[actorIndex].direction = 0;
        } else if (5 * dy >= 2 * dx) {
            enemies[actorIndex].direction = 7;
        } else {
            enemies[actorIndex].direction = 6;
        }
        // Mirroring left maps 0, 7, 6 to 0, 1, 2, so dx=-10, dy=3 ends at 2.
        if (dirX == -1) {
            enemies[actorIndex].direction = (8 - enemies[actorIndex].direction) % 8;
        }
        // Mirroring up maps n to (12 - n) % 8: 0 becomes 4, 1 becomes 3, 7 becomes 5, and 2 and 6
        // stay. dx=0, dy=-10 gives 4, the opposite of straight down (0).
        if (dirY == -1) {
            enemies[actorIndex].direction = (8 - enemies[actorIndex].direction + 4) % 8;
        }
    }

    // This method draws the enemy bullets
    private void drawEnemyBullets(Graphics g) {
        for (this.actorIndex = 0; this.actorIndex < 40; this.actorIndex++) {
            if (this.bullets[this.actorIndex].active) {
                switch (this.bullets[this.actorIndex].kind) {
                    case 0:
                        g.drawImage(this.images[75], 
                                this.bullets[this.actorIndex].x - 8, 
                                this.bullets[this.actorIndex].y - 8, 0);
                        break;
                    case 1:
                        g.drawImage(this.images[102], 
                                this.bullets[this.actorIndex].x - 8, 
                                this.bullets[this.actorIndex].y - 8, 0);
                        break;
                    case 2:
                        g.drawImage(this.images[76], 
                                this.bullets[this.actorIndex].x - 4, 
                                this.bullets[this.actorIndex].y - 4, 0);
                        break;
                    case 3:
                        if (this.bullets[this.actorIndex].frameNo % 4 < 2) {
                            g.drawImage(this.images[77], 
                                    this.bullets[this.actorIndex].x - 8, 
                                    this.bullets[this.actorIndex].y - 8, 0);
                        } else {
                            drawRotated90(77, 
                                    this.bullets[this.actorIndex].x - 8, 
                                    this.bullets[this.actorIndex].y - 8);
                        }
                        // The blink counter advances in the draw pass, so this effect's rate
                        // depends on how often it is painted.
                        this.bullets[this.actorIndex].frameNo++;
                        break;
                    case 4:
                    case 10:
                        if (!this.bullets[this.actorIndex].destroyed) {
                            drawBulletFrame(84, 8, this.bullets[this.actorIndex].direction);
                        } else {
                            // Once destroyed is set the burst plays out on timer: images 38, 39 and 40
                            // over 12 ticks, and the slot is freed here in the draw pass when
                            // timer reaches 12. At ticks 4 and 8 the ranges overlap and two frames
                            // are drawn together.
                            this.bullets[this.actorIndex].timer++;
                            if (0 <= this.bullets[this.actorIndex].timer && 
                                this.bullets[this.actorIndex].timer <= 4) {
                                g.drawImage(this.images[38], 
                                        this.bullets[this.actorIndex].x - 8, 
                                        this.bullets[this.actorIndex].y - 8, 0);
                            }
                            if (4 <= this.bullets[this.actorIndex].timer && 
                                this.bullets[this.actorIndex].timer <= 8) {
                                g.drawImage(this.images[39], 
                                        this.bullets[this.actorIndex].x - 8, 
                                        this.bullets[this.actorIndex].y - 8, 0);
                            }
                            if (8 <= this.bullets[this.actorIndex].timer && 
                                this.bullets[this.actorIndex].timer <= 12) {
                                g.drawImage(this.images[40], 
                                        this.bullets[this.actorIndex].x - 8, 
                                        this.bullets[this.actorIndex].y - 8, 0);
                            }
                            if (this.bullets[this.actorIndex].timer >= 12) {
                                this.bullets[this.actorIndex].active = false;
                            }
                        }
                        break;
                    case 5:
                        if (!this.bullets[this.actorIndex].destroyed) {
                            // direction 0 to 8 selects a rotated frame; 9 draws image 110 and anything
                            // above 9 draws 111.
                            if (this.bullets[this.actorIndex].direction < 9) {
                                drawRotatedImage(108, this.bullets[this.actorIndex].direction, 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16);
                            } else {
                                g.drawImage(this.images[this.bullets[this.actorIndex].direction != 9 ? 111 : 110], 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16, 0);
                            }
                        } else {
                            // Same burst as above on the larger images, with frames lasting 4, 2,
                            // 3 and 3 ticks.
                            this.bullets[this.actorIndex].timer++;
                            if (0 <= this.bullets[this.actorIndex].timer && 
                                this.bullets[this.actorIndex].timer <= 4) {
                                g.drawImage(this.images[41], 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16, 0);
                            }
                            if (4 <= this.bullets[this.actorIndex].timer && 
                                this.bullets[this.actorIndex].timer <= 6) {
                                g.drawImage(this.images[42], 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16, 0);
                            }
                            if (6 <= this.bullets[this.actorIndex].timer && 
                                this.bullets[this.actorIndex].timer <= 9) {
                                g.drawImage(this.images[43], 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16, 0);
                            }
                            if (9 <= this.bullets[this.actorIndex].timer && 
                                this.bullets[this.actorIndex].timer <= 12) {
                                g.drawImage(this.images[44], 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16, 0);
                            }
                            if (this.bullets[this.actorIndex].timer >= 12) {
                                this.bullets[this.actorIndex].active = false;
                            }
                        }
                        break;
                    case 6:
                        // animFrame 0 draws image 78. animFrame 1 draws image 78 on even frames and
                        // nothing on odd ones. Other values pick their own image, and a value with
                        // no matching branch draws nothing.
                        if ((this.bullets[this.actorIndex].animFrame != 0) && 
                            (this.bullets[this.actorIndex].animFrame != 1 || 
                             this.bullets[this.actorIndex].frameNo % 2 != 0)) {
                            if (this.bullets[this.actorIndex].animFrame == 2) {
                                g.drawImage(this.images[79], 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16, 0);
                            } else if (this.bullets[this.actorIndex].animFrame == 3 || 
                                      this.bullets[this.actorIndex].animFrame == 6) {
                                g.drawImage(this.images[80], 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16, 0);
                            } else if (this.bullets[this.actorIndex].animFrame == 4) {
                                g.drawImage(this.images[82], 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16, 0);
                            } else if (this.bullets[this.actorIndex].animFrame == 5) {
                                g.drawImage(this.images[83], 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16, 0);
                            } else if (this.bullets[this.actorIndex].animFrame == 7) {
                                g.drawImage(this.images[81], 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16, 0);
                            }
                        } else {
                            g.drawImage(this.images[78], 
                                    this.bullets[this.actorIndex].x - 16, 
                                    this.bullets[this.actorIndex].y - 16, 0);
                        }
                        break;
                    case 7:
                        if (!this.bullets[this.actorIndex].destroyed) {
                            drawRotatedImage(127, this.bullets[this.actorIndex].direction, 
                                    this.bullets[this.actorIndex].x - 16, 
                                    this.bullets[this.actorIndex].y - 16);
                        } else {
                            this.bullets[this.actorIndex].timer++;
                            if (0 <= this.bullets[this.actorIndex].timer && 
                                this.bullets[this.actorIndex].timer <= 4) {
                                g.drawImage(this.images[41], 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16, 0);
                            }
                            if (4 <= this.bullets[this.actorIndex].timer && 
                                this.bullets[this.actorIndex].timer <= 6) {
                                g.drawImage(this.images[42], 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16, 0);
                            }
                            if (6 <= this.bullets[this.actorIndex].timer && 
                                this.bullets[this.actorIndex].timer <= 9) {
                                g.drawImage(this.images[43], 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16, 0);
                            }
                            if (9 <= this.bullets[this.actorIndex].timer && 
                                this.bullets[this.actorIndex].timer <= 12) {
                                g.drawImage(this.images[44], 
                                        this.bullets[this.actorIndex].x - 16, 
                                        this.bullets[this.actorIndex].y - 16, 0);
                            }
                            if (this.bullets[this.actorIndex].timer >= 12) {
                                this.bullets[this.actorIndex].active = false;
                            }
                        }
                        break;
                }
            }
        }
    }

    // This method draws special attack chain
    private void drawChain(Graphics g) {
        this.chainDrawIndex = this.chainStep;
        // Past 18 the chain stops growing: the start index cycles through 18, 16 and 17 with
        // chainStep % 3, so the links shift while the count holds at six. For chainStep 25 the
        // index is 16 and links are drawn at 16, 13, 10, 7, 4 and 1.
        if (this.chainDrawIndex > 18 && this.chainDrawIndex % 3 == 0) {
            this.chainDrawIndex = 18;
        }
        if (this.chainDrawIndex > 18 && this.chainDrawIndex % 3 == 1) {
            this.chainDrawIndex = 16;
        }
        if (this.chainDrawIndex > 18 && this.chainDrawIndex % 3 == 2) {
            this.chainDrawIndex = 17;
        }
        // One link is drawn every 3 steps at 6 pixels per step, so links sit 18 pixels apart below
        // enemies[bossSlot], which must be a valid entry.
        while (this.chainDrawIndex >= 0) {
            g.drawImage(this.images[chainLinkImage(this.chainDrawIndex)], 
                    this.enemies[this.bossSlot].x - 16, 
                    this.enemies[this.bossSlot].y + 12 - 16 + this.chainDrawIndex * 6, 0);
            this.chainDrawIndex -= 3;
        }
    }

    // This method draws pickup items
    private void drawPickups(Graphics g) {
        for (this.actorIndex = 0; this.actorIndex < 5; this.actorIndex++) {
            if (this.pickups[this.actorIndex].active) {
                // dropKind is 1-based, so dropKind 1 uses images[45].
                g.drawImage(this.images[45 + this.pickups[this.actorIndex].dropKind - 1], 
                        this.pickups[this.actorIndex].x - this.pickups[this.actorIndex].hitW + 2, 
                        this.pickups[this.actorIndex].y - this.pickups[this.actorIndex].hitW + 2, 0);
            }
        }
    }

    // This method draws the player's score
    private void drawScore(Graphics g) {
        // The score is clamped in place, so the stored value itself never exceeds seven digits.
        if (this.player.points > 9999999) {
            this.player.points = 9999999;
        }
        int tempScore = this.player.points;
        // Digits are drawn right to left from x = 152, 8 pixels apart, stopping at the first
        // leading zero; a score of 0 draws a single 0. For 305 the 5 goes at 152, the 0 at 144 and
        // the 3 at 136.
        for (this.actorIndex = 0; this.actorIndex < 7; this.actorIndex++) {
            if (tempScore == 0) {
                if (this.actorIndex == 0) {
                    drawClipped(g, 152, 3, this.images[60], 72, 0, 8, 10);
                }
                break;
            }
            if (tempScore % 10 != 0) {
                // The digit strip holds 1 to 9 from x = 0 in 8-pixel cells with 0 last at x = 72,
                // so digit d is cut from (d - 1) * 8.
                drawClipped(g, 152 - 8 * this.actorIndex, 3, this.images[60], 
                        tempScore % 10 * 8 - 8, 0, 8, 10);
            } else {
                drawClipped(g, 152 - 8 * this.actorIndex, 3, this.images[60], 72, 0, 8, 10);
            }
            tempScore /= 10;
        }
    }

    // This method draws the marker over the selected item slot
    private void drawSlotMarker(Graphics g) {
        if (this.itemCount != 0) {
            // The badge uses the same position formula as the slots, so it lands in the slot
            // column indexed by selectedSlot.
            g.drawImage(this.images[59], screenWidth - 17 * (this.selectedSlot + 1), 191, 0);
        }
    }

    // This method draws inventory slots
    private void drawSlots(Graphics g) {
        // The loop counter is the field slotIndex, so its value is overwritten each time the slots
        // are drawn.
        for (this.slotIndex = 0; this.slotIndex < 5; this.slotIndex++) {
            // 0 marks an empty slot, and stored values start at 3, so value 3 maps to images[47].
            // Slots run right to left, 17 pixels apart from the 176-pixel edge.
            if (this.collectedItems[this.slotIndex] != 0) {
                g.drawImage(this.images[47 + this.collectedItems[this.slotIndex] - 3], 
                        screenWidth - 17 * (this.slotIndex + 1), 191, 0);
            }
        }
    }

    // This method draws the HUD
    private void drawHud(Graphics g) {
        if (!this.dialogOpen) {
            g.drawImage(this.images[53], 2, 196, 0);
        }
        g.drawImage(this.images[50], 2, 3, 0);
        // The boss HP bar is drawn only while midBossActive or finalBossActive is set and the sub-screen is
        // not shown.
        if ((this.midBossActive || this.finalBossActive) && !this.gameOverShown) {
            g.drawImage(this.images[56], 1, 14, 0);
            drawBossHpBar(g);
        }
    }

    // This method draws the boss HP bar
    private void drawBossHpBar(Graphics g) {
        // The bar length is the boss HP scaled by the stage number, with a different ratio
        // while midBossActive is set in stages 1 and 3. Stage 0 keeps the previous width.
        switch (this.stage) {
            case 0:
            default:
                break;
            case 1:
                if (this.midBossActive) {
                    this.barWidth = this.enemies[this.bossSlot].hp;
                } else {
                    this.barWidth = this.enemies[this.bossSlot].hp * 2 / 3;
                }
                break;
            case 2:
                this.barWidth = this.enemies[this.bossSlot].hp / 2;
                break;
            case 3:
                if (this.midBossActive) {
                    this.barWidth = this.enemies[this.bossSlot].hp * 2 / 5;
                } else {
                    this.barWidth = this.enemies[this.bossSlot].hp / 6;
                }
                break;
        }
        
        // Multiplying before dividing keeps precision: a width of 50 becomes 33 here, against 32
        // if divided first.
        if (this.saveData[2] != 0) {
            this.barWidth *= 2;
            this.barWidth /= 3;
        }
        
        this.bossBarBlink = (this.bossBarBlink + 1) % 8;
        // A bar of 20 or less switches to the warning image and colour for 3 of every 8 frames.
        // The track is 120 pixels wide from x = 31.
        if (this.barWidth <= 20 && this.bossBarBlink >= 5) {
            g.drawImage(this.images[58], 28, 16, 0);
            g.setColor(16739952);
            g.fillRect(31 + this.barWidth, 19, 120 - this.barWidth, 2);
        } else {
            g.drawImage(this.images[57], 28, 16, 0);
            g.setColor(5462384);
            g.fillRect(31 + this.barWidth, 19, 120 - this.barWidth, 2);
        }
        
        g.setColor(16773120);
        g.fillRect(31, 19, this.barWidth, 2);
    }

    // This method draws the player HP bar
    private void drawHpBar(Graphics g) {
        // HP is clamped in place to 0..19; at 3 pixels per unit a full bar fills the 57-pixel
        // track.
        if (this.player.hp > 19) {
            this.player.hp = 19;
        }
        if (this.player.hp < 0) {
            this.player.hp = 0;
        }
        
        this.blinkFrame = (this.blinkFrame + 1) % 8;
        // The warning image shows for 3 of every 8 frames, and only while the player is active
        // with HP 4 or less.
        if (this.player.hp > 4 || this.blinkFrame < 5 || !this.player.active) {
            g.drawImage(this.images[51], 28, 4, 0);
            g.setColor(8407092);
            g.fillRect(31 + this.player.hp * 3, 7, 57 - this.player.hp * 3, 2);
        } else {
            g.drawImage(this.images[52], 28, 4, 0);
            g.setColor(16736308);
            g.fillRect(31 + this.player.hp * 3, 7, 57 - this.player.hp * 3, 2);
        }
        
        g.setColor(458496);
        g.fillRect(31, 7, this.player.hp * 3, 2);
        
        this.buyHintTimer++;
        // The hint shows for 5 of every 10 frames, right-aligned to the 176-pixel screen edge.
        if (this.buyHintTimer % 10 < 5) {
            System.out.println("1212121212121");
            g.setColor(65280);
            g.drawString("#键发送", screenWidth - this.defaultFont.stringWidth("#键发送"), 0, 20);
        }
    }

    // This method draws the charge gauge
    private void drawGauge(Graphics g) {
        if (!this.wingsActive) {
            // 17 cells of 3 pixels each; the first chargeTicks cells use the source cell at x = 0
            // and the rest use the one at x = 30.
            for (int i = 0; i < 17; i++) {
                if (i < this.chargeTicks) {
                    drawClipped(g, 28 + i * 3, 197, this.images[54], 0, 0, 3, 8);
                } else {
                    drawClipped(g, 28 + i * 3, 197, this.images[54], 30, 0, 3, 8);
                }
            }
        } else {
            // While flashing, all cells swap between two images every 4 frames, whatever
            // chargeTicks holds.
            this.flashFrame = (this.flashFrame + 1) % 8;
            if (this.flashFrame < 4) {
                for (int i = 0; i < 17; i++) {
                    drawClipped(g, 28 + i * 3, 197, this.images[55], 0, 0, 3, 8);
                }
            } else {
                for (int i = 0; i < 17; i++) {
                    drawClipped(g, 28 + i * 3, 197, this.images[54], 0, 0, 3, 8);
                }
            }
        }
    }

    // This method draws a message with shadow text
    private void drawOutlinedText(Graphics g, String text, int mainColor, int shadowColor) {
        g.setFont(this.boldFont);
        // Four copies offset by one pixel in the shadow colour form an outline, and the main
        // colour goes on top. Anchor 17 is TOP | HCENTER, centred on x = 88, the middle of the
        // 176-pixel screen.
        g.setColor(shadowColor);
        g.drawString(text, 87, 104, 17);
        g.drawString(text, 89, 104, 17);
        g.drawString(text, 88, 105, 17);
        g.drawString(text, 88, 103, 17);
        g.setColor(mainColor);
        g.drawString(text, 88, 104, 17);
    }

    // This method draws the start message
    private void drawStartLabel(Graphics g) {
        drawOutlinedText(g, "游戏开始", 16579836, 254);
    }

    // This method draws the game over message
    private void drawGameOver(Graphics g) {
        drawOutlinedText(g, "游戏结束", 16719872, 7942929);
        drawSoftKeyBar(g);
    }

    // This method draws the stage clear message
    private void drawStageClear(Graphics g) {
        drawOutlinedText(g, "过 关", 16579836, 254);
    }

    // This method draws a clipped portion of an image
    private void drawClipped(Graphics g, int screenX, int screenY, Image image, 
                            int imageX, int imageY, int width, int height) {
        // Clipping to the target rectangle and shifting the image left and up by the source offset
        // draws only the wanted cell of a strip.
        g.setClip(screenX, screenY, width, height);
        g.drawImage(image, screenX - imageX, screenY - imageY, 0);
        // The clip is reset to the full 176 by 208 screen rather than restored, so any clip set
        // before the call is lost.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // This method creates the sprite pools
    private void allocate() {
        // Pools are created once here; advanceLevel reuses them by clearing active instead of
        // allocating again.
        this.player = new Sprite();
        this.playerShots = new Sprite[26];
        this.enemies = new Sprite[25];
        this.bullets = new Sprite[41];
        this.pickups = new Sprite[6];
        this.explosions = new Sprite[31];
        this.collectedItems = new int[5];
        this.shotSlots = new int[26];
        this.burstSlots = new int[41];
        
        // Initialize player properties
        this.player.hitW = 3;
        this.player.hitH = 3;
        this.player.damage = 2;
        this.player.destroyed = false;
        
        // Initialize screen objects
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 26; this.enemyIndex2++) {
            this.playerShots[this.enemyIndex2] = new Sprite();
        }
        
        // Initialize NPCs
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 25; this.enemyIndex2++) {
            this.enemies[this.enemyIndex2] = new Sprite();
        }
        
        // Initialize shots
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 41; this.enemyIndex2++) {
            this.bullets[this.enemyIndex2] = new Sprite();
        }
        
        // Initialize pickups
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 6; this.enemyIndex2++) {
            this.pickups[this.enemyIndex2] = new Sprite();
        }
        
        // Initialize bullet pool
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 31; this.enemyIndex2++) {
            this.explosions[this.enemyIndex2] = new Sprite();
        }
        
        // Initialize items
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 5; this.enemyIndex2++) {
            this.collectedItems[this.enemyIndex2] = 0;
        }
        
        // Initialize other variables
        this.stage = 0;
    }

    // This method resets game state for a new game
    private void resetState() {
        this.player.active = true;
        this.player.kind = 0;
        // 19 is the top of the range drawHpBar clamps HP to, so a new game starts with a
        // full bar.
        this.player.hp = 19;
        this.player.destroyed = false;
        this.player.points = 0;
        
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 5; this.enemyIndex2++) {
            this.collectedItems[this.enemyIndex2] = 0;
        }
        
        this.stage = 0;
        this.selectedSlot = 0;
        this.itemCount = 0;
        this.gameStartFlag = false;
    }

    // This method sets up the game for a new level
    private void advanceLevel() {
        // stage is the stage number that drawBossHpBar scales by and buildBackgroundStrip is keyed on, so it
        // must be advanced before the rows are built.
        this.stage++;
        
        // Suggest garbage collection
        System.gc();
        
        // Load stage content
        for (int i = 0; i < 6; i++) {
            // Rows are built for stage, stage + 3, up to stage + 15; stage 1 builds 1, 4, 7, 10, 13
            // and 16.
            buildBackgroundStrip(this.stage + i * 3);
        }
        
        this.endTimer = 0;
        // 88 is the horizontal centre of the 176-pixel screen.
        this.player.x = 88;
        this.player.y = 172;
        this.eventIndex = 0;
        this.stageFrame = 0;
        
        // Initialize game objects
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 25; this.enemyIndex2++) {
            this.playerShots[this.enemyIndex2].active = false;
        }
        
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 24; this.enemyIndex2++) {
            this.enemies[this.enemyIndex2].active = false;
        }
        
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 40; this.enemyIndex2++) {
            this.bullets[this.enemyIndex2].active = false;
        }
        
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 5; this.enemyIndex2++) {
            this.pickups[this.enemyIndex2].active = false;
        }
        
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 30; this.enemyIndex2++) {
            this.explosions[this.enemyIndex2].active = false;
        }
        
        // Initialize flags
        this.chainSwinging = false;
        this.chainStep = 0;
        this.crashing = false;
        this.flagD = false;
        this.bombing = false;
        this.midBossActive = false;
        this.finalBossActive = false;
        this.chargeArmed = false;
        this.chargeFull = false;
        this.powerUpGlow = false;
        this.healPickedUp = false;
        this.shieldActive = false;
        this.gameOverShown = false;
        this.stageCleared = false;
        this.invulnerable = false;
        this.wingsActive = false;
        this.flashFrame = 0;
        this.chargeKeyReleased = false;
        this.chargeTicks = 0;
        this.dialogOpen = false;
        this.approachingBoss = false;
        this.fadeOut = false;
        this.crashStep = 0;
        this.timer = 0;
        this.gameMenuOpen = false;
        this.levelListOpen = false;
        this.wavesSpawned = 0;
        this.killCount = 0;
        this.pressedKey = 16;
        this.scrollTicks = 0;
        this.scrollOffset = 0;
        this.player.pickedUp = false;
    }

    // This method wraps text; '&' forces a line break and '~' marks a break point that is removed from the line
    public static String[] wrapText(Font font, String text, int width) {
        int textLength = text.length();
        // Starting capacity is a guess of three times the number of full-width lines the text
        // needs, and at least 10; 500 pixels of text at width 100 gives 15. width must be above
        // zero or this divides by zero.
        int capacity = (font.stringWidth(text) / width) * 3;
        if (capacity < 10) {
            capacity = 10;
        }
        String[] lines = new String[capacity];
        int currentLine = 0, lineStart = 0, nextSpace = 0, nextSpace2 = 0;
        int markerPos = text.indexOf('&');
        boolean hasMarker = false;
        
        if (-1 == markerPos) {
            markerPos = textLength;
        }
        
        while (true) {
            int specialMarker = text.indexOf("~", nextSpace + 1);
            nextSpace = text.indexOf(' ', nextSpace + 1);
            if (-1 == nextSpace) {
                nextSpace = textLength;
            }
            if (specialMarker != -1 && specialMarker < nextSpace) {
                nextSpace = specialMarker;
            }
            if (-1 != nextSpace) {
                int nextSpecialMarker = text.indexOf("~", nextSpace + 1);
                nextSpace2 = text.indexOf(' ', nextSpace + 1);
                if (-1 == nextSpace2) {
                    nextSpace2 = textLength;
                }
                if (nextSpecialMarker != -1 && nextSpecialMarker < nextSpace2) {
                    nextSpace2 = nextSpecialMarker;
                }
                if (markerPos != textLength) {
                    int markerInLine = text.indexOf('&', nextSpace + 1);
                    if (markerInLine < nextSpace2) {
                        nextSpace2 = markerInLine;
                    }
                }
            }
            // A '&' at or before the current break point ends the line there. The '&' is left out
            // of the line because the substring stops before it and lineStart later skips past it.
            if (markerPos <= nextSpace) {
                hasMarker = true;
                nextSpace = markerPos;
                markerPos = text.indexOf('&', markerPos + 1);
                if (-1 == markerPos) {
                    markerPos = textLength;
                }
            }
            // A line is written when a forced break was reached or when taking the next word would
            // overflow the width; otherwise the scan moves on to the following break point.
            if (hasMarker || width < font.substringWidth(text, lineStart, nextSpace2 - lineStart)) {
                hasMarker = false;
                if (width < font.substringWidth(text, lineStart, nextSpace - lineStart)) {
                    // A segment wider than the whole line is cut by hand: characters are dropped
                    // from its end until the piece fits within width minus a 10-pixel margin.
                    do {
                        nextSpace--;
                    } while (width - 10 < font.substringWidth(text, lineStart, nextSpace - lineStart));
                    lines[currentLine] = text.substring(lineStart, nextSpace);
                    // Together with the increment below, this decrement makes the next line start
                    // exactly at the cut, so no character is lost when a word is split.
                    nextSpace--;
                } else {
                    lines[currentLine] = text.substring(lineStart, nextSpace);
                    // Only the first '~' in a line is stripped; it marks a break point but is
                    // never shown.
                    int specialMarkerPos = lines[currentLine].indexOf('~');
                    if (specialMarkerPos != -1) {
                        lines[currentLine] = lines[currentLine].substring(0, specialMarkerPos) + 
                                            lines[currentLine].substring(specialMarkerPos + 1);
                    }
                }
                // When the array is full its capacity doubles and the lines written so far are
                // copied over, so long texts never run out of room.
                if (++currentLine >= capacity) {
                    String[] oldLines = new String[capacity];
                    System.arraycopy(lines, 0, oldLines, 0, capacity);
                    capacity *= 2;
                    lines = new String[capacity];
                    System.arraycopy(oldLines, 0, lines, 0, oldLines.length);
                }
                nextSpace++;
                lineStart = nextSpace;
            }
            // The result is trimmed to exactly the lines produced. An empty text yields one empty
            // line, because the end of the text counts as a forced break.
            if (nextSpace >= textLength) {
                String[] result = new String[currentLine];
                System.arraycopy(lines, 0, result, 0, currentLine);
                return result;
            }
        }
    }

    protected void keyRepeated(int code) {
    }

    protected void keyReleased(int keyCode) {
        switch (keyCode) {
            case KEY_SELECT:
            case '5':
                chargeHeld = false;
                moving = false;
                chargeKeyReleased = true;
                chargeTicks = 0;
                break;
            case KEY_RIGHT:
            case '6':
                rightHeld = false;
                break;
            case KEY_LEFT:
            case '4':
                leftHeld = false;
                break;
            case KEY_DOWN:
            case '8':
                downHeld = false;
                break;
            case KEY_UP:
            case '2':
                upHeld = false;
                break;
            case '1':
                switchKeyHeld = false;
                break;
            case '3':
                useKeyHeld = false;
                break;
        }

        pressedKey = 16;
    }

    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case KEY_UP:
            case '2':
                cursor--;
                if (cursor <= 0) cursor = 7;
                break;
            case KEY_DOWN:
            case '8':
                cursor++;
                if (cursor == 8) cursor = 1;
                break;
            case KEY_NUM5:
            case KEY_LEFT_SOFT:
            case KEY_SELECT:
                activateSelection();
                break;
            case KEY_RIGHT_SOFT:
                if (state == 2) mainMenuOpen = false;
                break;
        }
    }

    private void handleGameMenuKey(int keyCode) {
        switch (keyCode) {
            case KEY_UP:
            case '2':
                cursor--;
                if (cursor == -1) cursor = 7;
                break;
            case KEY_DOWN:
            case '8':
                cursor++;
                if (cursor == 8) cursor = 0;
                break;
            case KEY_NUM5:
            case KEY_LEFT_SOFT:
            case KEY_SELECT:
                System.out.println("111");
                activateSelection();
                System.out.println("222");
                break;
            case KEY_RIGHT_SOFT:
                playTrack(currentTrack);
                gameMenuOpen = false;
                break;
        }
    }

    private void activateSelection() {
        if (cursor == 0) {
            gameMenuOpen = false;
            playTrack(currentTrack);
        } else if (cursor == 1) {
            openNewGameDifficulty();
        } else if (cursor == 2) {
            loadDifficulty = 0;
            loadDifficultyOpen = true;
        } else if (cursor == 3) {
            helpScroll = 0;
            returnState = state;
            state = 6;
        } else if (cursor == 4) {
            returnState = state;
            state = 8;
        } else if (cursor == 5) {
            settingsCursor = 0;
            settingsOpen = true;
        } else if (cursor == 6) {
            returnState = state;
            state = 7;
        } else if (cursor == 7) {
            if (state == 2) {
                stopTrack();
                dragon.destroyApp(false);
                dragon.notifyDestroyed();
            } else {
                returnToMenu();
            }
        }
    }

    private void openNewGameDifficulty() {
        newGameDifficulty = 0;
        newGameDifficultyOpen = true;
    }

    private void returnToMenu() {
        state = 2;
        resetRequested = true;
    }

    private void updateSoftKeys() {
        switch (state) {
            case 2:
                if (mainMenuOpen) {
                    if (settingsOpen) setLabels("更改", "返回");
                    else setLabels("选择", "返回");
                } else {
                    setLabels("菜单", "开始");
                }
                break;
            case 3:
                if (gameMenuOpen) {
                    if (settingsOpen) setLabels("更改", "返回");
                    else if (newGameDifficultyOpen || loadDifficultyOpen || levelListOpen) setLabels("选择", "返回");
                    else setLabels("选择", gameOverShown ? null : "返回");
                } else {
                    setLabels(null, gameOverShown ? "菜单" : null);
                }
                break;
            case 4:
                if (gameMenuOpen) {
                    if (settingsOpen) setLabels("更改", "返回");
                    else setLabels("选择", "返回");
                } else {
                    if (tallyStep > 10) {
                        if (finished) setLabels("结语", "菜单");
                        else setLabels("下一关", "菜单");
                    } else setLabels("略过", "菜单");
                }
                break;
            case 6:
            case 7:
            case 8:
                setLabels(null, "返回");
                break;
            case 1:
                setLabels(null, null);
                break;
        }
    }

    protected void keyPressed(int keyCode) {
        switch (state) {
            case 1:
                repaint();
                break;
            case 2:
                if (loadDifficultyOpen || settingsOpen || newGameDifficultyOpen || levelListOpen) {
                    if (newGameDifficultyOpen) {
                        handleNewGameDifficultyKey(keyCode);
                    } else if (loadDifficultyOpen) {
                        handleLoadDifficultyKey(keyCode);
                    } else if (levelListOpen) {
                        handleLevelListKey(keyCode);
                    } else {
                        handleSettingsKey(keyCode);
                    }
                } else if (keyCode == KEY_RIGHT_SOFT && !mainMenuOpen) {
                    openNewGameDifficulty();
                    mainMenuOpen = true;
                    cursor = 1;
                } else if (!mainMenuOpen) {
                    if (keyCode == KEY_LEFT_SOFT) mainMenuOpen = true;
                } else {
                    handleMenuKey(keyCode);
                }
                break;
            case 3:
                if (player.hp > 0) {
                    if (keyCode == 35) {
                        state = 778;
                        repaint();
                    }
                }

                if (gameMenuOpen) {
                    if (loadDifficultyOpen || settingsOpen || newGameDifficultyOpen || levelListOpen) {
                        if (newGameDifficultyOpen) {
                            handleNewGameDifficultyKey(keyCode);
                        } else if (loadDifficultyOpen) {
                            handleLoadDifficultyKey(keyCode);
                        } else if (levelListOpen) {
                            handleLevelListKey(keyCode);
                        } else {
                            handleSettingsKey(keyCode);
                        }
                    } else if (gameOverShown) {
                        handleMenuKey(keyCode);
                    } else {
                        handleGameMenuKey(keyCode);
                    }
                } else {
                    pressedKey = keyCode;
                    switch (keyCode) {
                        case KEY_UP:
                        case '2':
                            upHeld = true;
                            break;
                        case KEY_DOWN:
                        case '8':
                            downHeld = true;
                            break;
                        case KEY_LEFT:
                        case '4':
                            leftHeld = true;
                            break;
                        case KEY_RIGHT:
                        case '6':
                            rightHeld = true;
                            break;
                        case KEY_NUM1:
                            switchKeyHeld = true;
                            break;
                        case KEY_NUM5:
                        case KEY_SELECT:
                            chargeHeld = true;
                            break;
                        case KEY_NUM3:
                            useKeyHeld = true;
                            break;
                        case KEY_RIGHT_SOFT:
                            stopTrack();
                            gameMenuOpen = true;
                            if (gameOverShown) cursor = 1;
                            else cursor = 0;
                            break;
                    }
                }
                break;
            case 4:
                if (gameMenuOpen) {
                    System.out.println("11111");

                    if (!loadDifficultyOpen && !settingsOpen && !newGameDifficultyOpen && !levelListOpen) {
                        System.out.println("22222");
                        handleGameMenuKey(keyCode);
                    } else {
                        if (newGameDifficultyOpen) {
                            System.out.println("333333");
                            handleNewGameDifficultyKey(keyCode);
                        } else if (loadDifficultyOpen) {
                            System.out.println("4444444");
                            handleLoadDifficultyKey(keyCode);
                        } else if (levelListOpen) {
                            handleLevelListKey(keyCode);
                        } else {
                            handleSettingsKey(keyCode);
                        }
                    }
                } else {
                    if (keyCode == KEY_RIGHT_SOFT && stageFrame != 0) {
                        stopTrack();
                        gameMenuOpen = true;
                        cursor = 0;
                    }
                    pressedKey = keyCode;
                    tallyKeyPressed = true;
                }
                break;
            case 6:
                handleScrollKey(keyCode);
                break;
            case 7:
            case 8:
                if (keyCode == KEY_RIGHT_SOFT || keyCode == KEY_SELECT) {
                    state = returnState;
                }
                break;
            case 777:
                // '#' sends the registration message; when that fails, or on any other key, a new game starts
                if (keyCode == '#' && sendSms(registrationCode, purchaseCodeA)) {
                    state = 3;
                    stageFrame = -1;
                    playTrack(1);
                    tallyTicks++;
                    stageFrame++;
                    repaint();
                    pause(100);
                } else {
                    playTrack(6);
                    player.timer = 0;
                    player.destroyed = true;
                    insertScore();
                    saveProgress(1);
                    spawnPlayerExplosion(8, 8, 1, 3);
                    spawnPlayerExplosion(-3, -6, 1, 4);
                    spawnPlayerExplosion(7, -12, 3, 4);
                    spawnPlayerExplosion(-9, 5, 4, 3);
                    spawnPlayerExplosion(5, -13, 5, 4);
                    spawnPlayerExplosion(-5, -15, 6, 3);
                    spawnPlayerExplosion(10, 13, 6, 4);
                    spawnPlayerExplosion(-15, 15, 7, 4);
                    spawnPlayerExplosion(2, 2, 8, 3);
                    spawnPlayerExplosion(-2, -1, 9, 4);
                    state = 2;
                    repaint();
                }

                repaint();
                break;
            case 778:
                // '#' sends the purchase message; on success HP grows by 9, up to 19
                if (keyCode == '#' && sendSms(registrationCode, message)) {
                    player.hp += 9;
                    if (player.hp > 19) {
                        player.hp = 19;
                    }
                    state = 3;
                    playTrack(1);
                    tallyTicks++;
                    stageFrame++;
                    repaint();
                    pause(100);
                    repaint();
                } else {
                    state = 3;
                    playTrack(1);
                    tallyTicks++;
                    stageFrame++;
                    repaint();
                    pause(100);
                    repaint();
                }

                if (keyCode == '*') {
                    state = 3;
                    playTrack(1);
                    tallyTicks++;
                    stageFrame++;
                    repaint();
                    pause(100);
                }
                break;
        }

    }

    private void handleNewGameDifficultyKey(int keyCode) {
        switch (keyCode) {
            case '5':
            case KEY_LEFT_SOFT:
            case KEY_SELECT:
                System.out.println("9999999");
                saveData[2] = (byte) newGameDifficulty;
                saveProgress(0);
                state = 3;
                gameMenuOpen = false;
                newGameDifficultyOpen = false;
                newGameRequested = true;
                break;
            case '8':
            case KEY_DOWN:
            case '2':
            case KEY_UP:
                if (newGameDifficulty == 0) newGameDifficulty = 1;
                else newGameDifficulty = 0;
                break;
            case KEY_RIGHT_SOFT:
                newGameDifficultyOpen = false;
                break;
        }
    }

    private void handleLoadDifficultyKey(int keyCode) {
        switch (keyCode) {
            case KEY_RIGHT_SOFT:
                loadDifficultyOpen = false;
                break;
            case '5':
            case KEY_LEFT_SOFT:
            case KEY_SELECT:
                System.out.println("888888");
                saveData[2] = (byte) loadDifficulty;
                saveProgress(0);
                loadDifficultyOpen = false;
                levelListOpen = true;
                selectedLevel = 0;
                break;
            case '8':
            case KEY_DOWN:
            case '2':
            case KEY_UP:
                if (loadDifficulty == 0) loadDifficulty = 1;
                else loadDifficulty = 0;
                break;
        }
    }

    private void handleLevelListKey(int keyCode) {
        byte limit;

        if (saveData[2] == 0) limit = saveData[0];
        else limit = saveData[3];

        switch (keyCode) {
            case '2':
            case KEY_UP:
                selectedLevel--;
                if (selectedLevel == -1) {
                    selectedLevel = limit;
                }
                break;
            case '8':
            case KEY_DOWN:
                selectedLevel++;
                if (selectedLevel == limit + 1) {
                    selectedLevel = 0;
                }
                break;
            case '5':
            case KEY_LEFT_SOFT:
            case KEY_SELECT:
                if (selectedLevel > 0) {
                    System.out.println("343434");
                    state = 3;
                    loadRequested = true;
                    gameMenuOpen = false;
                }
                levelListOpen = false;
                break;
            case KEY_RIGHT_SOFT:
                levelListOpen = false;
                break;
        }
    }

    private void handleSettingsKey(int keyCode) {
        switch (keyCode) {
            case KEY_RIGHT_SOFT:
                settingsOpen = false;
                saveProgress(0);
                break;
            case '5':
            case KEY_LEFT_SOFT:
            case KEY_SELECT:
                switch (settingsCursor) {
                    case 0:
                        settingsOpen = false;
                        saveProgress(0);
                        break;
                    case 1:
                        saveData[1] = (byte) (1 - saveData[1]);

                        if (state == 2) {
                            if (saveData[1] == 1) playTrack(0);
                            else stopTrack();
                        } else {
                            if (saveData[1] == 1) currentTrack = requestedTrack;
                            else currentTrack = -1;
                        }
                        break;
                }
                break;
            case '8':
            case KEY_DOWN:
            case '2':
            case KEY_UP:
                if (settingsCursor == 1) {
                    settingsCursor = 0;
                } else {
                    settingsCursor = 1;
                }
                break;
        }
    }

    private void handleScrollKey(int keyCode) {

        int visibleRows = (softKeyBarTop - 20) / (font.getHeight() + 1);

        switch (keyCode) {
            case KEY_UP:
            case '2':
                if (helpScroll > 0) {
                    helpScroll--;
                    repaint();
                }
                break;
            case KEY_DOWN:
            case '8':
                if (helpScroll < helpItems.length - visibleRows) {
                    helpScroll++;
                    repaint();
                }
                break;
            case KEY_RIGHT_SOFT:
            case KEY_SELECT:
                state = returnState;
                break;
        }
    }

    // Sends a text message; true only when it was sent and the connection closed cleanly
    public boolean sendSms(String address, String ver) {
        MessageConnection msgConn = null;
        boolean result = true;

        try {
            String url = new StringBuffer().append("sms://").append(address).toString();
            msgConn = (MessageConnection) Connector.open(url);

            TextMessage msg = (TextMessage) msgConn.newMessage(MessageConnection.TEXT_MESSAGE);

            msg.setAddress(url);
            msg.setPayloadText(ver);
            msgConn.send(msg);
        } catch (Throwable t) {
            result = false;
        }
        if (msgConn != null) {
            try {
                msgConn.close();
                return result;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * The loop never returns. One pass of the game update is one tick, with about 80 ms of sleep
     * while playing and 100 ms elsewhere.
     */
    public void run() {
        state = 0;
        helpItems = wrapText(font, "\u63a7\u5236\u4f60\u7684\u9f99 (\u4e0a, \u4e0b, \u5de6, \u53f3) \u8fdb\u884c\u79fb\u52a8\uff0c\u5f53\u653b\u51fb\u7684\u65f6\u5019.\u67093\u79cd\u653b\u51fb\u6a21\u5f0f \uff1a &1\u57fa\u7840\u653b\u51fb - \u60a8\u7684\u9f99\u56de\u81ea\u52a8\u5c04\u51fb .\u901a\u8fc7\u5403\u9053\u5177\u4ece\u800c\u589e\u5f3a\u60a8\u7684\u653b\u51fb\uff0c\u4e00\u5171\u67099\u7ea7\uff0c\u5e76\u4e14\u67093\u79cd\u4e0d\u540c\u7684\u9053\u5177\u7c7b\u578b. \u6309\u4f4f\u6570\u5b57\u952e5\u5c31\u4f1a\u5f00\u59cb\u805a\u6c14\uff0c\u5f53\u6c14\u805a\u6ee1\u540e\uff0c\u677e\u5f00\u6570\u5b57\u952e\uff0c\u5c31\u4f1a\u53d1\u52a8. \u9664\u6b64\u4e4b\u5916\uff0c\u65b9\u5411\u952e\u548c\u6570\u5b57\u952e2\u30014\u30016\u30018 \u4f1a\u63a7\u5236\u9f99\u7684\u79fb\u52a8\uff0c\u6570\u5b57\u952e3-\u53d1\u52a8\u9053\u5177\u6280\u80fd\uff0c\u6570\u5b57\u952e1-\u9009\u62e9\u9053\u5177\u6280\u80fd", 164);
        loadImages();
        loadSounds();

        loadSave(1);
        savedHp = 1;
        advanceLevel();
        while (true) {
            // Only states 2 and 3 break out to the per-tick game update below. Every other state
            // repaints and sleeps, and unlisted values such as 0 and 777 land in default.
            switch (state) {
                case 1: {
                    state = 2;
                    playTrack(0);
                    repaint();
                    pause(50);
                    continue;
                }
                case 2: {
                    if (resetRequested) {
                        resetState();
                        advanceLevel();
                        playTrack(0);
                        cursor = 1;
                        gameMenuOpen = false;
                        stageFrame = 2;
                        mainMenuOpen = false;
                        dialogOpen = false;
                        resetRequested = false;
                    }
                    // State 2 pins the player's Y at 300 on every pass, so any movement is undone
                    // before the tick logic runs.
                    player.y = 300;
                    if (levelListOpen) {
                        repaint();
                        pause(80);
                        continue;
                    }
                    break;
                }
                case 3: {
                    break;
                }
                case 4: {
                    // This block runs once per result screen. advanceStage sets stageFrame to -1
                    // and the increment later in the same tick brings it to 0. From then on, the
                    // increment at the end of this case moves it away.
                    if (stageFrame == 0) {
                        // wavesSpawned counts spawned waves, so accuracy is kills as a whole-number
                        // percentage of waves. For example, 45 kills over 50 waves gives 90. At
                        // stage 2 that makes accuracyBonus 18000, and 2 HP give lifeBonus =
                        // 200*3*2 = 1200.
                        accuracy = ((killCount * 100) / wavesSpawned);
                        accuracyBonus = accuracy * 100 * stage;
                        lifeBonus = 200 * (player.hp + 1) * stage;
                        baseScore = player.points;
                        player.points = baseScore + (accuracyBonus + lifeBonus);
                        currentTrack = -1;
                        playTrack(5);
                        // The clamp keeps the total within 7 digits.
                        if (player.points > 9999999) {
                            player.points = 9999999;
                        }
                        tallyTicks = 7;
                        // Stage 3 is the last one. Finishing it pushes stage to 4, records the score
                        // and always saves to slot 1.
                        if (stage != 3) {
                            advanceLevel();
                            System.out.println("sjdklfjadlkfjad;lf");
                            // Save slots are offset by 1 when saveData[2] is 0 and by 4 otherwise.
                            // Loading a chosen level uses the same rule with selectedLevel.
                            if (saveData[2] == 0) {
                                saveProgress(stage + 1);
                            } else {
                                saveProgress(stage + 4);
                            }
                        } else {
                            dialogLines = wrapText(font, "\u51c6\u5907\u597d\u9762\u5bf9\u8fd9\u4e9b\u5177\u6709\u4e0d\u540c\u80fd\u529b\u7684\u654c\u4eba\u4e86\u5417, \u5e76\u4e14...\u5728\u9f99\u706b2\u91cc\u9762,\u654c\u4eba\u662f\u5f88\u72e1\u733e\u7684.", 156);
                            stage++;

                            finished = true;
                            insertScore();
                            saveProgress(1);
                        }
                    }
                    if (gameMenuOpen) {
                        repaint();
                        pause(100);
                        continue;
                    }
                    // pressedKey equal to -6 is consumed by setting pressedKey to 100, so a single value
                    // is not handled twice. The first -6 with tallyStep at 10 or less only jumps
                    // tallyStep to 11, so the next -6 takes the exit path.
                    if (pressedKey == KEY_LEFT_SOFT && tallyStep > 10) {
                        if (finished) {
                            pressedKey = 100;
                            state = 3;
                            dialogOpen = true;
                            dialogKind = 2;
                            playTrack(4);
                        } else {
                            // 777 has no case of its own, so the loop only repaints until the
                            // state changes.
                            state = 777;
                            repaint();
                        }
                    } else if (pressedKey == KEY_LEFT_SOFT) {
                        tallyStep = 11;
                        pressedKey = 100;
                    }
                    // tallyStep advances every 8 passes, or every 3 while tallyKeyPressed is set, and
                    // tallyKeyPressed is then cleared. After scoring, tallyTicks starts at 7, so the
                    // first advance comes on the second pass, about 200 ms later.
                    if ((tallyKeyPressed && tallyTicks > 2) || tallyTicks > 7) {

                        tallyStep++;
                        tallyKeyPressed = false;
                        tallyTicks = 0;
                    }
                    tallyTicks++;
                    stageFrame++;
                    repaint();
                    pause(100);
                    continue;
                }
                case 6: {
                    repaint();
                    pause(100);
                    continue;
                }
                case 7: {
                    repaint();
                    pause(100);
                    continue;
                }
                case 8: {
                    repaint();
                    pause(100);
                    continue;
                }
                case 9: {
                    pause(150);
                    continue;
                }
                default: {
                    pause(100);
                    repaint();
                    continue;
                }
            }
            // While gameMenuOpen is set, no game logic runs and the screen only repaints.
            if (!gameMenuOpen) {
                if (loadRequested) {
                    resetState();
                    if (saveData[2] == 0) {
                        loadSave(selectedLevel + 1);
                    } else {
                        loadSave(selectedLevel + 4);
                    }
                    stage = selectedLevel - 1;
                    advanceLevel();
                    player.y = 172;
                    skipIntro = true;
                    loadRequested = false;
                    playTrack(1);
                }
                if (newGameRequested) {
                    loadStoryText();
                    resetState();
                    advanceLevel();
                    gameMenuOpen = false;
                    player.y = 172;
                    dialogOpen = true;
                    dialogKind = 0;
                    newGameRequested = false;
                    playTrack(3);
                }
                // chargeKeyReleased is one-shot and always clears chargeFull. A full charge is
                // therefore discarded if the player is locked at the moment of release.
                if (chargeKeyReleased) {
                    chargeKeyReleased = false;
                    if (chargeFull && !player.destroyed) {
                        wingsActive = true;
                        wingStep = 0;
                        animFrame = 0;
                    }
                    chargeFull = false;
                }
                // The intro dialog opens once, at frame 0 of stage 1. skipIntro suppresses it after
                // resuming from a save and is cleared right after.
                if (stage == 1 && stageFrame == 0 && state != 2) {
                    if (dialogLines != null && !skipIntro) {
                        dialogOpen = true;
                        dialogKind = 0;
                    }
                    stageFrame++;
                    skipIntro = false;
                }
                // The increment moves stageFrame past the trigger frame. While the dialog is open
                // the main increment is skipped, so without it the same dialog would reopen as
                // soon as this one closed.
                if ((stage == 1 && stageFrame == 1629) || (stage == 2 && stageFrame == 1630) || (stage == 3 && stageFrame == 1915)) {
                    dialogCount = 0;
                    dialogOpen = true;
                    dialogKind = 1;
                    dialogTicks = 0;
                    stageFrame++;
                }
                if (!dialogOpen) {
                    // A tile row is built every 48 scroll frames. The row index grows by 3 per
                    // block, for example stage 2 at scrollTicks 96 builds row 2+15+6 = 23.
                    // scrollTicks only advances while scrolling.
                    if (scrollTicks % 48 == 0 && scrollTicks != 0) {
                        scrollOffset = 0;
                        buildBackgroundStrip(stage + 15 + ((scrollTicks / 48) * 3));
                    }
                    // These per-stage frames mark the boss approach. A dead player goes to the
                    // in-game menu instead of the boss dialog. approachingBoss then steers the player
                    // toward (88, 172) and blocks input until the dialog closes.
                    if ((stage == 1 && stageFrame == 1530) || (stage == 2 && stageFrame == 1485) || (stage == 3 && stageFrame == 1776)) {
                        if (!player.active) {
                            gameMenuOpen = true;
                            cursor = 1;
                        } else {
                            switch (stage) {
                                case 1: {
                                    dialogLines = wrapText(font, "\u9a6c\u6797\u5c0f\u5fc3\u3002 \u867d\u7136\u5f53\u6211\u4eec\u6740\u6b7b\u4ed6\u7684\u65f6\u5019\uff0c\u7b2c\u4e00\u6247\u7a7a\u95f4\u95e8\u5c06\u4f1a\u88ab\u6253\u5f00\uff0c\u4f46\u662f\u6211\u4eec\u4e00\u5b9a\u8981\u8eb2\u907f\u4ed6\u7684\u653b\u51fb\u3002\u6211\u4eec\u5982\u4f55\u80fd\u6c99\u6b7b\u4ed6?\u867d\u7136\u4ed6\u7684\u8eab\u4f53\u5f3a\u58ee, \u4f46\u662f\u653b\u51fb\u4ed6\u7684\u80f8\u4e5f\u4f1a\u8ba9\u4ed6\u611f\u5230\u75db\u82e6\u3002\u6240\u4ee5\u5f53\u5b83\u66b4\u9732\u51fa\u5b83\u7684\u80f8\u7684\u65f6\u5019\uff0c\u6211\u4eec\u5e94\u8be5\u4e13\u6ce8\u4e8e\u653b\u51fb\u4ed6\u7684\u80f8\u3002\u9f99\u7684\u56fd\u738b! \u5c31\u4f60\u81ea\u5df1\u5c31\u80fd\u6210\u4e3a\u6211\u7684\u5bf9\u624b\u5417?\u9ed1\u6697\u7684\u5ba1\u5224!!\u51c6\u5907\u652f\u4ed8\u4f60\u66fe\u72af\u8fc7\u7684\u90aa\u6076\u5427\u3002\u4f60\u60f3\u5ba1\u5224\u6211! \u53ea\u6709\u6211-\u7edd\u5bf9\u7684\u9738\u738b\uff0c\u624d\u6709\u5ba1\u5224\u6743!\u5f53\u5149\u660e\u5230\u6765\u7684\u65f6\u5019\uff0c\u90aa\u6076\u7edd\u5bf9\u4e0d\u53ef\u80fd\u6301\u7eed\u3002\u4f60\u8fd9\u4e2a\u81ea\u8d1f\u7684\u611a\u4eba\u3002 \u867d\u7136\u6211\u60f3\u4ec1\u6148\u5730\u6740\u5bb3\u4f60\u4eec,\u4f46\u4f60\u7684\u50b2\u6162\u8ba9\u6211\u6539\u53d8\u4e86\u60f3\u6cd5\u3002 \u51c6\u5907\u8fce\u63a5\u4e00\u4e2a\u75db\u82e6\u7684\u6b7b\u4ea1\u5427!\u54e6\u3002\u3002\u3002 \u6211\u4eec\u6700\u597d\u51c6\u5907\u597d\u3002\u3002\u8fd9\u662f\u4ec0\u4e48?!! \u4e00\u4e2a\u4eba\u7c7b? \u4f60\u5df2\u7ecf\u6c89\u843d\u5230\u4e0e\u5982\u6b64\u4f4e\u7684\u751f\u7269\u6210\u4e3a\u4f19\u4f34\u4eba\u7c7b\u6216\u9f99, \u53c8\u6709\u4ec0\u4e48\u533a\u522b\u3002 \u6700\u91cd\u8981\u7684\u662f\uff0c\u4ed6\u662f\u6211\u7684\u670b\u53cb\u3002\u4e00\u4e2a\u4eba\u7c7b\u7684\u670b\u53cb? \u4f60\u5728\u641e\u7b11\u5417\u3002\u6211\u4eec\u5c06\u4f1a\u89c1\u5230\u8c01\u662f\u81ea\u505a\u81ea\u53d7!\u51c6\u5907\u88ab\u9ed1\u6697\u6d17\u793c\u5427!", 151);
                                    break;
                                }
                                case 2: {
                                    dialogLines = wrapText(font, "\u54c7\u3002\u3002\u3002  \u771f\u662f\u8258\u5de8\u5927\u7684\u8239! \u5982\u6b64\u4e00\u8258\u6781\u5927\u7684\u8239\u80fd\u5982\u6b64\u81ea\u7531\u7684\u79fb\u52a8\u610f\u8c13\u5728\u5b83\u91cc\u9762\u6709\u5de8\u5927\u7684\u529b\u91cf\u3002 \u4f60\u662f\u4e3a\u4f55\u53cd\u5bf9\u6211\u4eec?&&\u6211\u4eec\u5df2\u7ecf\u63a2\u7d22\u6765\u5230\u4e86\u8fd9\u91cc\u3002\u6211\u53d1\u73b0\u7532\u677f\u662f\u6613\u53d7\u4f24\u5bb3\u7684\u3002 \u8239\u4e5f\u4e0e\u5bfc\u5f39\u4e00\u8d77\u88c5\u8f7d\u3002 \u6211\u4eec\u6700\u597d\u5f88\u5feb\u5730\u628a\u6211\u4eec\u81ea\u5df1\u8d76\u51fa\u8fd9\u91cc\u3002\u963f\u8499, \u4f60\u4e0d\u77e5\u9053\u4ed6\u4eec\u5c06\u4f1a\u4f55\u65f6\u5f00\u59cb\u653b\u51fb\u3002\u6211\u6000\u7591\u4ed6\u5c06\u4f1a\u63a5\u53d7\u9075\u4ece\u6211\u4eec\u3002\u3002\u3002\u59a5\u534f\u4e0d\u5728\u6211\u7684\u89c4\u5219\u4e2d\u3002 \u90a3\u662f\u7ed9\u61e6\u5f31\u7684\u4eba\u3002 \u5982\u679c\u4f60\u4e0d\u670d\u4ece, \u90a3\u4e48\u6211\u5c06\u5fc5\u987b\u8b66\u544a\u4f60\u800c\u4e14\u9002\u5f53\u5730\u5bf9\u5f85\u4f60\u3002\u90a3\u53c8\u80fd\u600e\u6837? \u662f\u4ec0\u4e48\u539f\u56e0\u8ba9\u4f60\u653b\u51fb\u4e0e\u4f60\u4e0d\u548c\u7684\u6240\u6709\u5e1d\u56fd?\u6ca1\u9519\u3002 \u6211\u4eec\u4e0d\u60f3\u8981\u5f53\u4f60\u7684\u654c\u4eba\u3002 \u6211\u4eec\u53ea\u9700\u8981\u901a\u8fc7\u7a7a\u95f4\u4e4b\u95e8\u3002\u3002\u3002\u5475\u5475 \u8352\u5510\u7684\u8981\u6c42\u3002\u4f60\u548c\u6211\u4eec\u7684\u654c\u4eba\u7ad9\u5728\u4e00\u8d77\u3002\u5f00\u59cb\u653b\u51fb!!!", 151);
                                    break;
                                }
                                case 3: {
                                    dialogLines = wrapText(font, "\u770b, \u4ed6\u4eec\u5df2\u7ecf\u5efa\u9020\u4e86\u4e00\u4e2a\u8b66\u5907\u68ee\u4e25\u7684\u57ce\u5821\u3002 \u4e00\u5b9a\u662f\u4ed6\u4eec\u7684\u524d\u54e8\u3002\u3002\u3002  \u88ab\u9001\u51fa\u7684\u6240\u6709\u7684\u654c\u519b \u4e00\u5b9a\u901a\u8fc7\u8fd9\u91cc\u3002\u6211\u540c\u610f\u4f60, \u6211\u7684\u670b\u53cb\u3002 \u5982\u679c\u6211\u4eec\u73b0\u5728\u4e0d\u7834\u574f\u5b83,\u5b83\u7a0d\u540e\u5c06\u4f1a\u7ed9\u6211\u4eec\u9020\u6210\u66f4\u591a\u7684\u9ebb\u70e6\u3002\u6211\u662f\u8003\u62c9\u5e1d\u56fd\u7684\u8239\u957f\u3002 \u6211\u94a6\u4f69\u4f60\u80fd\u6765\u5230\u8fd9\u91cc\u7684\u52c7\u6c14\u548c\u529b\u91cf\u3002 \u8fd0\u6c14\u4e00\u5b9a\u66fe\u7ecf\u89e3\u6551\u8fc7\u4f60\u7684\u751f\u547d\uff0c\u4f46\u662f\u4f60\u7684\u547d\u8fd0\u5c06\u5728\u8fd9\u91cc\u7ed3\u675f\u3002\u5982\u679c\u4f60\u7ee7\u7eed\u575a\u6301\u7834\u574f,\u6211\u4eec\u5c06\u6d88\u706d\u4f60\u3002\u54e6, \u771f\u7684? \u6211\u4e0d\u4f1a\u662f\u5982\u6b64\u81ea\u4fe1\u7684\uff0c\u5982\u679c\u6211\u662f\u4f60\u3002", 151);
                                    break;
                                }
                            }
                            approachingBoss = true;
                            chargeFull = false;
                            animFrame = 0;
                            playTrack(2);
                        }
                    }
                    if (approachingBoss) {
                        moving = false;
                        chargeTicks = 0;
                        moveTowardsTarget(88, 172);
                    } else if (fadeOut) {
                        moving = true;
                        chargeTicks = 0;
                        player.y -= 10;
                    } else {
                        handleInput();
                        fireShots();
                    }
                    moveShots();
                    animateEnemies();
                    if (!stageCleared) {
                        // Each row of thresholdTable must hold ascending frame numbers, because only
                        // the current entry is compared. The loop lets several waves share one
                        // frame, and each row must end with a value stageFrame never reaches, or
                        // eventIndex runs past the row.
                        while (thresholdTable[stage - 1][eventIndex] == stageFrame) {
                            wavesSpawned++;
                            spawnWave();
                            eventIndex++;
                        }
                    }
                    updateBullets();
                    animatePickups();
                    if (wingsActive) {
                        checkWingHits();
                    }
                    // The crash sweep lasts 51 ticks. It then records the player position in beamX
                    // and beamY and hands over to the 25-tick beamActive phase, which runs
                    // checkBeamHits.
                    if (crashing) {
                        checkSweepHits();
                        crashStep++;
                        if (crashStep > 50) {
                            beamX = player.x;
                            beamY = player.y;
                            crashing = false;
                            beamActive = true;
                            crashStep = 0;
                            refireTicks = -4;
                        }
                    }
                    if (beamActive) {
                        checkBeamHits();
                        crashStep++;
                        if (crashStep > 24) {
                            beamActive = false;
                            crashStep = 0;
                        }
                    }
                    if (bombing) {
                        checkBombHits();
                    }
                    resolveShotHits();
                    // scrolling is cleared every tick and set again only by advanceStage's scroll
                    // branch.
                    scrolling = false;
                    advanceStage();
                    checkCollisions();
                    updateDeadEnemies();
                    collectPickups();
                    stageFrame++;
                    // moveTicks counts ticks with moving set, which happens on directional
                    // input or during fadeOut.
                    if (moving) {
                        moveTicks++;
                    }
                    refireTicks++;
                    itemSwitchTicks++;
                    itemUseTicks++;
                } else if (dialogKind == 1) {
                    dialogTicks++;
                    // Each dialog line lasts 4 ticks, or 31 ticks while pressedKey is 16. At 80 ms per
                    // tick, stage 1's 30 lines take about 9.6 s. pressedKey -6 or 42 closes the dialog
                    // at once.
                    if ((pressedKey != 16 || dialogTicks > 30) && dialogTicks > 3) {
                        dialogCount++;
                        dialogTicks = 0;
                    }
                    if ((stage == 1 && dialogCount >= 30)
                            || (stage == 2 && dialogCount >= 21)
                            || (stage == 3 && dialogCount >= 12)
                            || pressedKey == KEY_LEFT_SOFT || pressedKey == KEY_STAR) {
                        dialogLines = null;
                        approachingBoss = false;
                        dialogOpen = false;
                    }
                } else if (dialogKind == 0) {
                    timer++;
                    player.y = 172;
                    // At 80 ms per tick, the intro dialog closes by itself after 829 ticks,
                    // roughly 66 s.
                    if (timer > 828 || pressedKey == KEY_LEFT_SOFT || pressedKey == KEY_STAR) {
                        dialogOpen = false;
                        dialogLines = null;
                        playTrack(1);
                    }
                } else if (dialogKind == 2) {
                    timer++;
                    // After 241 ticks, about 19 s, play restarts at state 2 with stageFrame 2 and
                    // a fresh level.
                    if (timer > 240 || pressedKey == KEY_LEFT_SOFT || pressedKey == KEY_STAR) {
                        dialogOpen = false;
                        mainMenuOpen = false;
                        state = 2;
                        dialogLines = null;
                        resetState();
                        advanceLevel();
                        cursor = 1;
                        gameMenuOpen = false;
                        stageFrame = 2;
                        playTrack(0);
                    }
                }
                if (gameOverShown && pressedKey == KEY_RIGHT_SOFT) {
                    cursor = 1;
                    gameMenuOpen = true;
                }
                repaint();
                pause(80);
                continue;
            }
            repaint();
            pause(100);
        }
    }

    /**
     * Interruption is swallowed, so interrupting the thread neither stops the loop nor shortens
     * anything but the current sleep.
     */
    public void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {}
    }

    public void setLabels(String leftText, String rightText) {
        this.leftText = leftText;
        this.rightText = rightText;
    }

    /**
     * Branch order matters: midBossActive wins over finalBossActive, and both stop scrolling. While
     * either is set, stageFrame and eventIndex are wound back to per-stage anchors, so the
     * same events replay in a loop.
     */
    private void advanceStage() {
        if (midBossActive) {
            if (stage == 1 && chainSwinging) {
                checkChainHits();
                chainStep++;
                if (chainStep > 40) {
                    chainSwinging = false;
                    chainStep = 0;
                }
            }
            if (stageFrame > midBossEndFrames[stage - 1]) {
                stageFrame = midBossRestartFrames[stage - 1];
                eventIndex = midBossRestartIndex[stage - 1];
            }
        } else if (finalBossActive) {
            if (stageFrame > bossEndFrames[stage - 1]) {
                stageFrame = bossRestartFrames[stage - 1];
                eventIndex = bossRestartIndex[stage - 1];
            }
        } else if (!stageCleared) {
            scrollTicks++;
            scrollOffset++;
            scrolling = true;
        } else {
            endTimer++;
            if (endTimer > 150) {
                fadeOut = true;
            }
            // Once the stage is cleared, 150 ticks run, then 25 ticks of fadeOut, then the result state. stageFrame is
            // set to -1 so the increment in run() lands it on 0, which is the value the state 4
            // scoring block waits for.
            if (endTimer > 175) {
                fadeOut = false;
                stageFrame = -1;
                tallyStep = 0;
                state = 4;
            }
        }
    }

    private void handleInput() {
        if (!player.active || player.destroyed) {
            return;
        }
        moving = false;
        // itemCount != 0 guards the modulo. The selection cycles, for example selectedSlot 2 with itemCount
        // 3 goes to 0, and it moves only onto a slot whose collectedItems entry is nonzero, at
        // most once every 5 ticks.
        if (switchKeyHeld && itemCount != 0) {
            if (itemSwitchTicks > 4) {
                if (collectedItems[(selectedSlot + 1) % itemCount] != 0) {
                    selectedSlot = (selectedSlot + 1) % itemCount;
                    itemSwitchTicks = 0;
                }
            }
        }
        if (useKeyHeld) {
            useSelectedItem();
        }
        if (upHeld) {
            moving = true;
            // Each step moves 6 units and happens only while strictly inside the bound. A
            // coordinate can therefore end up to 5 units past it, for example Y 29 becomes 23.
            if (player.y > 28) {
                player.y -= 6;
            }
        }
        if (downHeld) {
            moving = true;
            if (player.y < 180) {
                player.y += 6;
            }
        }
        if (rightHeld) {
            moving = true;
            if (player.x < 168) {
                player.x += 6;
            }
        }
        if (leftHeld) {
            moving = true;
            if (player.x > 8) {
                player.x -= 6;
            }
        }
        // Charging needs no special attack active. The first held tick only arms chargeArmed, then
        // 17 more ticks count up, and chargeFull is set on the tick after. That is 19 ticks
        // held in total, and the attack fires only when chargeKeyReleased arrives.
        if (chargeHeld) {
            if (!wingsActive && !crashing && !beamActive && !bombing) {
                if (!chargeArmed) {
                    chargeTicks = 0;
                    chargeArmed = true;
                } else if (chargeTicks < 17) {
                    chargeTicks++;
                } else {
                    chargeFull = true;
                }
            } else {
                chargeTicks = 0;
            }
        }
    }

}
