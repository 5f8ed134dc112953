import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// Part of the GameScreen class: the main game loop in run(), the stage and state bookkeeping
// that follows it, and the input and timing helpers.
// Members used here but declared in other parts of the class:
//   public GameScreen(Dragon dragon)
//   public void playTrack(int n)
//   public void spawnWave()
//   public void moveTowardsTarget(int x, int y)
//   String[] wrapText(Font font, String text, int width)
//   private void loadImages()
//   private void resetState()
//   private void advanceLevel()
//   private void loadStoryText()
//   private void moveShots()
//   private void animateEnemies()
//   private void animatePickups()
//   private void updateBullets()
//   private void checkCollisions()
//   private void checkCollisions2()
//   private void checkSweepHits()
//   private void checkScrollHits()
//   private void checkNearHits()
//   private void updateDeadEnemies()
//   private void resolveShotHits()
//   private void collectPickups()
//   private void enemyAttack()
//   private void removeSelectedSlot()
//   private void fireShots()
//   private void buildTileRow(int row)
//   protected void loadSounds()
//   protected void insertScore()
//   protected void loadSave(int slot)
//   protected void saveProgress(int slot)

public class GameScreen extends FullCanvas implements Runnable {
    public boolean ignoreHit;
    public int blinkTimer2;
    public boolean dragReleased;
    public boolean scrolling;
    public boolean fireLatched;
    public boolean UP, RIGHT, DOWN, LEFT;
    public int aimLevel;
    public int animFrame;
    public boolean gameOver;

    public int[] bonusValues;
    public boolean isCrit;
    public int flashTimer2;
    public String message;
    public boolean isGameOver;
    public boolean autoSwitch;
    public int drawOffset;
    public boolean chargeRelease;
    public int cursor;
    public boolean isLevelComplete;
    public int state; //游戏的状态
    public int score;
    public int lastStage;
    public boolean altMode;

    public int attackTimer;
    public boolean actionLocked;
    public int bossIndex;
    public boolean attacking;
    public int chargeLevel;
    private int bossCooldown;
    public int spawnFlag;
    private int dialogCount;
    public int timer;
    public int magicPower;
    public int accuracy;
    public int accuracyBonus;
    public int bonusPoints2;
    public boolean dead;
    public boolean crashing;
    public int endTimer;
    int flashFrame;

    public byte [] saveData;

    public int gemCount;
    public int mode;
    public int bonusLevel;
    public String [] helpItems;
    public String [] dialogLines;
    public boolean dialogOpen;
    public int pauseKind;
    public boolean entered;
    public boolean gameOver2;
    public boolean flagF;
    public boolean bombing;
    public boolean finished;
    public boolean skipIntro;

    public int animFrame2;
    private Dragon dragon;
    public int energy;
    public int fireRate;
    public int eventIndex;
    public int chargeTicks;
    public boolean bossActive;
    public int fogLevel;
    protected final Font font;
    int blinkFrame;
    public int blinkTimer;
    public int dialogTicks;
    protected int baseX, baseY;
    public boolean bossAttacking;
    public boolean chargeHeld;
    public boolean dialogDone;

    public int bonusPoints;
    public static Player[] audioPlayers = new Player[7];
    public int frameOffset;
    InputStream resourceStream;

    public int maxHp;
    public Sprite player;
    public Sprite[] effects;
    public final int[][] eventFrames;
    public final int [] anchorX;
    public final int [] anchorY;
    public final int [] spriteSizes;

    public final int [] bossEndFrames;
    public final int [] bossRestartFrames;
    public final int [] bossRestartIndex;
    public int bonus;
    public boolean exitRequested;
    public int [] collectedItems;
    public int savedY;
    public int hintIndex;
    public boolean inSubScreen;

    public int moveTicks;
    int animFrame3;
    int animFrame4;
    protected int menuScroll;

    public boolean fadeOut;
    public int maxCombo;
    public int [] highScores;
    public String leftText;
    public String rightText;
    protected static final String[] levelNames = {
        "\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3" //菜单、关卡1-3
    };
    protected static final String[] menuLabels = {

        "\u83dc\u5355", "\u58f0\u97f3 \u5173" // : 菜单、声音关
    };
    Image backImage;
    static final byte FIRE = (byte)-5;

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
        lastStage = 1;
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
                    if (isLevelComplete) {
                        resetState();
                        advanceLevel();
                        playTrack(0);
                        cursor = 1;
                        entered = false;
                        drawOffset = 2;
                        isCrit = false;
                        dialogOpen = false;
                        isLevelComplete = false;
                    }
                    // State 2 pins the player's Y at 300 on every pass, so any movement is undone
                    // before the tick logic runs.
                    player.coordY = 300;
                    if (gameOver2) {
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
                    // This block runs once per result screen. advanceStage sets drawOffset to -1
                    // and the increment later in the same tick brings it to 0. From then on, the
                    // increment at the end of this case moves it away.
                    if (drawOffset == 0) {
                        // fogLevel counts spawned waves, so accuracy is gems as a whole-number
                        // percentage of waves. For example, 45 gems over 50 waves gives 90. At
                        // mode 2 that makes accuracyBonus 18000, and 2 lives give bonusPoints2 =
                        // 200*3*2 = 1200.
                        accuracy = ((gemCount * 100) / fogLevel);
                        accuracyBonus = accuracy * 100 * mode;
                        bonusPoints2 = 200 * (player.lives + 1) * mode;
                        magicPower = player.points;
                        player.points = magicPower + (accuracyBonus + bonusPoints2);
                        bossIndex = -1;
                        playTrack(5);
                        // The clamp keeps the total within 7 digits.
                        if (player.points > 9999999) {
                            player.points = 9999999;
                        }
                        blinkTimer2 = 7;
                        // Mode 3 is the last one. Finishing it pushes mode to 4, records the score
                        // and always saves to slot 1.
                        if (mode != 3) {
                            advanceLevel();
                            System.out.println("sjdklfjadlkfjad;lf");
                            // Save slots are offset by 1 when saveData[2] is 0 and by 4 otherwise.
                            // Loading after an exit request uses the same rule with fireRate.
                            if (saveData[2] == 0) {
                                saveProgress(mode + 1);
                            } else {
                                saveProgress(mode + 4);
                            }
                        } else {
                            dialogLines = wrapText(font, "\u51c6\u5907\u597d\u9762\u5bf9\u8fd9\u4e9b\u5177\u6709\u4e0d\u540c\u80fd\u529b\u7684\u654c\u4eba\u4e86\u5417, \u5e76\u4e14...\u5728\u9f99\u706b2\u91cc\u9762,\u654c\u4eba\u662f\u5f88\u72e1\u733e\u7684.", 156);
                            mode++;

                            finished = true;
                            insertScore();
                            saveProgress(1);
                        }
                    }
                    if (entered) {
                        repaint();
                        pause(100);
                        continue;
                    }
                    // energy equal to -6 is consumed by setting energy to 100, so a single value
                    // is not handled twice. The first -6 with hintIndex at 10 or less only jumps
                    // hintIndex to 11, so the next -6 takes the exit path.
                    if (energy == -6 && hintIndex > 10) {
                        if (finished) {
                            energy = 100;
                            state = 3;
                            dialogOpen = true;
                            pauseKind = 2;
                            playTrack(4);
                        } else {
                            // 777 has no case of its own, so the loop only repaints until the
                            // state changes.
                            state = 777;
                            repaint();
                        }
                    } else if (energy == -6) {
                        hintIndex = 11;
                        energy = 100;
                    }
                    // hintIndex advances every 8 passes, or every 3 while ignoreHit is set, and
                    // ignoreHit is then cleared. After scoring, blinkTimer2 starts at 7, so the
                    // first advance comes on the second pass, about 200 ms later.
                    if ((ignoreHit && blinkTimer2 > 2) || blinkTimer2 > 7) {

                        hintIndex++;
                        ignoreHit = false;
                        blinkTimer2 = 0;
                    }
                    blinkTimer2++;
                    drawOffset++;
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
            // While entered is set, no game logic runs and the screen only repaints.
            if (!entered) {
                if (exitRequested) {
                    resetState();
                    if (saveData[2] == 0) {
                        loadSave(fireRate + 1);
                    } else {
                        loadSave(fireRate + 4);
                    }
                    mode = fireRate - 1;
                    advanceLevel();
                    player.coordY = 172;
                    skipIntro = true;
                    exitRequested = false;
                    playTrack(1);
                }
                if (isGameOver) {
                    loadStoryText();
                    resetState();
                    advanceLevel();
                    entered = false;
                    player.coordY = 172;
                    dialogOpen = true;
                    pauseKind = 0;
                    isGameOver = false;
                    playTrack(3);
                }
                // dragReleased is one-shot and always clears chargeRelease. A full charge is
                // therefore discarded if the player is locked at the moment of release.
                if (dragReleased) {
                    dragReleased = false;
                    if (chargeRelease && !player.locked) {
                        gameOver = true;
                        aimLevel = 0;
                        animFrame = 0;
                    }
                    chargeRelease = false;
                }
                // The intro dialog opens once, at frame 0 of mode 1. skipIntro suppresses it after
                // resuming from a save and is cleared right after.
                if (mode == 1 && drawOffset == 0 && state != 2) {
                    if (dialogLines != null && !skipIntro) {
                        dialogOpen = true;
                        pauseKind = 0;
                    }
                    drawOffset++;
                    skipIntro = false;
                }
                // The increment moves drawOffset past the trigger frame. While the dialog is open
                // the main increment is skipped, so without it the same dialog would reopen as
                // soon as this one closed.
                if ((mode == 1 && drawOffset == 1629) || (mode == 2 && drawOffset == 1630) || (mode == 3 && drawOffset == 1915)) {
                    dialogCount = 0;
                    dialogOpen = true;
                    pauseKind = 1;
                    dialogTicks = 0;
                    drawOffset++;
                }
                if (!dialogOpen) {
                    // A tile row is built every 48 scroll frames. The row index grows by 3 per
                    // block, for example mode 2 at animFrame2 96 builds row 2+15+6 = 23.
                    // animFrame2 only advances while scrolling.
                    if (animFrame2 % 48 == 0 && animFrame2 != 0) {
                        chargeLevel = 0;
                        buildTileRow(mode + 15 + ((animFrame2 / 48) * 3));
                    }
                    // These per-mode frames mark the boss approach. A dead player goes to the
                    // entered screen instead of the boss dialog. dialogDone then steers the player
                    // toward (88, 172) and blocks input until the dialog closes.
                    if ((mode == 1 && drawOffset == 1530) || (mode == 2 && drawOffset == 1485) || (mode == 3 && drawOffset == 1776)) {
                        if (!player.alive) {
                            entered = true;
                            cursor = 1;
                        } else {
                            switch (mode) {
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
                            dialogDone = true;
                            chargeRelease = false;
                            animFrame = 0;
                            playTrack(2);
                        }
                    }
                    if (dialogDone) {
                        fireLatched = false;
                        chargeTicks = 0;
                        moveTowardsTarget(88, 172);
                    } else if (fadeOut) {
                        fireLatched = true;
                        chargeTicks = 0;
                        player.coordY -= 10;
                    } else {
                        handleInput();
                        fireShots();
                    }
                    moveShots();
                    animateEnemies();
                    if (!dead) {
                        // Each row of eventFrames must hold ascending frame numbers, because only
                        // the current entry is compared. The loop lets several waves share one
                        // frame, and each row must end with a value drawOffset never reaches, or
                        // eventIndex runs past the row.
                        while (eventFrames[mode - 1][eventIndex] == drawOffset) {
                            fogLevel++;
                            spawnWave();
                            eventIndex++;
                        }
                    }
                    updateBullets();
                    animatePickups();
                    if (gameOver) {
                        checkCollisions2();
                    }
                    // The crash sweep lasts 51 ticks. It then records the player position in maxHp
                    // and savedY and hands over to the 25-tick flagF phase, which runs
                    // checkScrollHits.
                    if (crashing) {
                        checkSweepHits();
                        blinkTimer++;
                        if (blinkTimer > 50) {
                            maxHp = player.coordX;
                            savedY = player.coordY;
                            crashing = false;
                            flagF = true;
                            blinkTimer = 0;
                            score = -4;
                        }
                    }
                    if (flagF) {
                        checkScrollHits();
                        blinkTimer++;
                        if (blinkTimer > 24) {
                            flagF = false;
                            blinkTimer = 0;
                        }
                    }
                    if (bombing) {
                        checkNearHits();
                    }
                    resolveShotHits();
                    // scrolling is cleared every tick and set again only by advanceStage's scroll
                    // branch.
                    scrolling = false;
                    advanceStage();
                    checkCollisions();
                    updateDeadEnemies();
                    collectPickups();
                    drawOffset++;
                    // moveTicks counts ticks with fireLatched set, which happens on directional
                    // input or during fadeOut.
                    if (fireLatched) {
                        moveTicks++;
                    }
                    score++;
                    spawnFlag++;
                    maxCombo++;
                } else if (pauseKind == 1) {
                    dialogTicks++;
                    // Each dialog line lasts 4 ticks, or 31 ticks while energy is 16. At 80 ms per
                    // tick, mode 1's 30 lines take about 9.6 s. energy -6 or 42 closes the dialog
                    // at once.
                    if ((energy != 16 || dialogTicks > 30) && dialogTicks > 3) {
                        dialogCount++;
                        dialogTicks = 0;
                    }
                    if ((mode == 1 && dialogCount >= 30)
                            || (mode == 2 && dialogCount >= 21)
                            || (mode == 3 && dialogCount >= 12)
                            || energy == -6 || energy == 42) {
                        dialogLines = null;
                        dialogDone = false;
                        dialogOpen = false;
                    }
                } else if (pauseKind == 0) {
                    timer++;
                    player.coordY = 172;
                    // At 80 ms per tick, the intro dialog closes by itself after 829 ticks,
                    // roughly 66 s.
                    if (timer > 828 || energy == -6 || energy == 42) {
                        dialogOpen = false;
                        dialogLines = null;
                        playTrack(1);
                    }
                } else if (pauseKind == 2) {
                    timer++;
                    // After 241 ticks, about 19 s, play restarts at state 2 with drawOffset 2 and
                    // a fresh level.
                    if (timer > 240 || energy == -6 || energy == 42) {
                        dialogOpen = false;
                        isCrit = false;
                        state = 2;
                        dialogLines = null;
                        resetState();
                        advanceLevel();
                        cursor = 1;
                        entered = false;
                        drawOffset = 2;
                        playTrack(0);
                    }
                }
                if (inSubScreen && energy == -7) {
                    cursor = 1;
                    entered = true;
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
     * Branch order matters: a locked action wins over altMode, and both stop scrolling. While
     * locked or in altMode, drawOffset and eventIndex are wound back to per-mode anchors, so the
     * same events replay in a loop.
     */
    private void advanceStage() {
        if (actionLocked) {
            if (mode == 1 && bossAttacking) {
                enemyAttack();
                attackTimer++;
                if (attackTimer > 40) {
                    bossAttacking = false;
                    attackTimer = 0;
                }
            }
            if (drawOffset > anchorX[mode - 1]) {
                drawOffset = anchorY[mode - 1];
                eventIndex = spriteSizes[mode - 1];
            }
        } else if (altMode) {
            if (drawOffset > bossEndFrames[mode - 1]) {
                drawOffset = bossRestartFrames[mode - 1];
                eventIndex = bossRestartIndex[mode - 1];
            }
        } else if (!dead) {
            animFrame2++;
            chargeLevel++;
            scrolling = true;
        } else {
            endTimer++;
            if (endTimer > 150) {
                fadeOut = true;
            }
            // Death runs 150 ticks, then 25 ticks of fadeOut, then the result state. drawOffset is
            // set to -1 so the increment in run() lands it on 0, which is the value the state 4
            // scoring block waits for.
            if (endTimer > 175) {
                fadeOut = false;
                drawOffset = -1;
                hintIndex = 0;
                state = 4;
            }
        }
    }

    private void handleInput() {
        if (!player.alive || player.locked) {
            return;
        }
        fireLatched = false;
        // bonus != 0 guards the modulo. The selection cycles, for example bonusLevel 2 with bonus
        // 3 goes to 0, and it moves only onto a slot whose collectedItems entry is nonzero, at
        // most once every 5 ticks.
        if (autoSwitch && bonus != 0) {
            if (spawnFlag > 4) {
                if (collectedItems[(bonusLevel + 1) % bonus] != 0) {
                    bonusLevel = (bonusLevel + 1) % bonus;
                    spawnFlag = 0;
                }
            }
        }
        if (attacking) {
            removeSelectedSlot();
        }
        if (UP) {
            fireLatched = true;
            // Each step moves 6 units and happens only while strictly inside the bound. A
            // coordinate can therefore end up to 5 units past it, for example Y 29 becomes 23.
            if (player.coordY > 28) {
                player.coordY -= 6;
            }
        }
        if (DOWN) {
            fireLatched = true;
            if (player.coordY < 180) {
                player.coordY += 6;
            }
        }
        if (RIGHT) {
            fireLatched = true;
            if (player.coordX < 168) {
                player.coordX += 6;
            }
        }
        if (LEFT) {
            fireLatched = true;
            if (player.coordX > 8) {
                player.coordX -= 6;
            }
        }
        // Charging needs no special attack active. The first held tick only arms bossActive, then
        // 17 more ticks count up, and chargeRelease is set on the tick after. That is 19 ticks
        // held in total, and the attack fires only when dragReleased arrives.
        if (chargeHeld) {
            if (!gameOver && !crashing && !flagF && !bombing) {
                if (!bossActive) {
                    chargeTicks = 0;
                    bossActive = true;
                } else if (chargeTicks < 17) {
                    chargeTicks++;
                } else {
                    chargeRelease = true;
                }
            } else {
                chargeTicks = 0;
            }
        }
    }

}
