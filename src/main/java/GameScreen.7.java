import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws to a fixed 176 by 208 area.
 */
public class GameScreen extends FullCanvas implements Runnable {
    Font font;
    public int playerFrame;            // player animation frame 0..11
    public int baseY;
    public int effectTimer;
    public int invul;
    public int sceneTimer;             // bomb ring frame counter
    public boolean bombing;
    public int password;
    public int bonusPoints;
    public boolean wingsActive;
    public int merger;
    public int flyNode1;
    public int enemySpeed;             // loading bar width
    public int[] values;
    /**
     * Scratch index shared by ChartScript, DrawBossScreen, BuildBackdropBombSourceImage and
     * BuildEnemyBulletSummary. InitEnemyBullets and the two enemy effect methods read it as the
     * current pathSprites index. Calling one of the writers inside a loop over loops overwrites
     * the caller's position.
     */
    public int loops;                  // shared loop index
    public int comboTimer;
    public boolean flagA;
    public boolean flagC;
    public boolean enterStageScoreMenu;
    public Sprite player;
    public Sprite[] pathSprites;
    public Sprite[] bossSprites;
    public int loadState;
    public int flashTimer;
    public boolean flagE;
    public int counter;
    public int accuracy;
    public int accuracyBonus;
    public int totalStars;
    public int stageScore;
    public int beamX;
    public int beamY;
    public boolean GScroll;
    public Sprite[] bulletPool;
    public int position;
    private Image[] hudImages;
    private Graphics[] hudGraphics;
    protected final Font smallFont;
    protected final Font largeFont;
    protected Image[] spriteSheets;
    protected int mode;
    protected static final String[] levelNames =
        new String[]{"菜单", "关卡 1", "关卡 2", "关卡 3"};
    private int dialogProgress;
    private byte scoreStages;
    private int processBossEffectFrame;
    DirectGraphics dampSource;
    Graphics dampTargetG;
    Image tileBuf0;

    private void DrawFlowBar(Graphics graphics) {
        int height;
        // password must be at least 1. A cell of 0 draws sheet 70 from x 88 and a cell of 1 draws
        // sheet 69 from x 0, both centred vertically on the 208-pixel screen. Other values draw no
        // image.
        if (terrainCosts[this.password - 1][this.dialogProgress] == 0) {
            height = this.spriteSheets[70].getHeight();
            graphics.drawImage(this.spriteSheets[70], 88, (208 - height) / 2, 0);
        } else if (terrainCosts[this.password - 1][this.dialogProgress] == 1) {
            height = this.spriteSheets[69].getHeight();
            graphics.drawImage(this.spriteSheets[69], 0, (208 - height) / 2, 0);
        }

        // The prompt blinks in 4-count halves of bonusPoints: shown for 0 to 3, hidden for 4 to 7.
        // The clip is reset to the full screen first.
        if (this.bonusPoints / 4 % 2 == 0) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, 176, 208);
            graphics.drawString("略过: *", 6, 148, 0);
        }

    }

    // Draws the stage result screen; lines appear one by one as step grows.
    private void ResultScormForStage(Graphics graphics, int step) {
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
                    this.ChartScript(graphics, 129, 161, this.player.totalScore);
                case 10:
                    this.WriteWithOutline(graphics, 30, 160, "总共 : ", 16719872, 7942929);
                case 9:
                    this.ChartScript(graphics, 129, 141, this.stageScore);
                case 8:
                    this.WriteWithOutline(graphics, 32, 140, "得分 : ", 7339884, 230144);
                case 7:
                    this.WriteWithOutline(graphics, 75, 118, "=", 7339884, 230144);
                    this.ChartScript(graphics, 129, 120, this.totalStars);
                case 6:
                    this.SetCameraPos(graphics);
                case 5:
                    this.WriteWithOutline(graphics, 32, 105, "生命得分", 7339884, 230144);
                case 4:
                    this.WriteWithOutline(graphics, 75, 83, "=", 7339884, 230144);
                    this.ChartScript(graphics, 129, 85, this.accuracyBonus);
                case 3:
                    this.ChartScript(graphics, 115, 71, this.accuracy);
                    graphics.drawImage(this.spriteSheets[73], 129, 72, 0);
                case 2:
                    this.WriteWithOutline(graphics, 32, 70, "杀怪得分", 7339884, 230144);
                case 1:
                    graphics.setFont(this.largeFont);
                    // The title shows password - 1 as the stage number.
                    this.WriteWithOutline(graphics, 30, 30, "关卡 " + (this.password - 1), 16579836, 254);
                    this.WriteWithOutline(graphics, 100, 30, "结果", 16579836, 254);
                    break;
                default:
                    break;
            }

        }
    }

    // Draws the player's life bar.
    private void SetCameraPos(Graphics graphics) {
        // Clamping writes back to player.life, so a negative life is stored as 0.
        if (this.player.life < 0) {
            this.player.life = 0;
        }

        graphics.drawImage(this.spriteSheets[51], 77, 107, 0);
        graphics.setColor(458496);
        // The bar is 57 pixels: life * 3 in the first color and the rest in the second. For
        // example, life 10 gives 30 and 27. It fits only for life 0 to 19.
        graphics.fillRect(80, 110, this.player.life * 3, 2);
        graphics.setColor(8407092);
        graphics.fillRect(80 + this.player.life * 3, 110, 57 - this.player.life * 3, 2);
    }

    // Draws text with a one-pixel outline.
    private void WriteWithOutline(Graphics graphics, int x, int y, String text, int color, int outlineColor) {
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
    private void ChartScript(Graphics graphics, int x, int y, int value) {
        int rest = value;
        this.loops = 0;

        while (true) {
            if (this.loops < 7) {
                if (rest != 0) {
                    if (rest % 10 != 0) {
                        // Digit d from 1 to 9 sits at (d - 1) * 8 in the strip, and 0 sits at 72.
                        // For example, 305 draws 5 at x, 0 at x - 8 and 3 at x - 16. Digits past
                        // the seventh are not drawn.
                        this.DrawStarWithOffset(graphics, x - 8 * this.loops, y, this.spriteSheets[60], rest % 10 * 8 - 8, 0, 8, 10);
                    } else {
                        this.DrawStarWithOffset(graphics, x - 8 * this.loops, y, this.spriteSheets[60], 72, 0, 8, 10);
                    }

                    rest /= 10;
                    ++this.loops;
                    continue;
                }

                // A value of 0 still shows a single 0 digit.
                if (this.loops == 0) {
                    this.DrawStarWithOffset(graphics, x, y, this.spriteSheets[60], 72, 0, 8, 10);
                }
            }

            return;
        }
    }

    /**
     * Clears to black and centres sheet 71; anchor 20 is TOP | LEFT.
     */
    private void DrawWaitContext(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(this.spriteSheets[71], (176 - this.spriteSheets[71].getWidth()) / 2, (208 - this.spriteSheets[71].getHeight()) / 2, 20);
        // dampSource stays bound to this graphics. BuildMirroredFrame, BuildBackdropFrame and
        // BuildBackdropFrameFast draw through it, so they hit a null field until this has run.
        // They also draw onto this Graphics, not the one passed to their callers.
        this.dampSource = DirectUtils.getDirectGraphics(graphics);
        this.tileBuf0 = Image.createImage(176, 208);
        this.dampTargetG = this.tileBuf0.getGraphics();
        if (this.loadState == 0) {
            graphics.setColor(0);
            // drawRect spans 102 by 11 pixels, so a fill starting at 39 with enemySpeed between 0
            // and 100 stays inside the border.
            graphics.drawRect(38, 150, 101, 10);
            graphics.setColor(16711680);
            graphics.fillRect(39, 151, this.enemySpeed, 9);
        }

    }

    private void ShowTitleImage(Graphics graphics) {
        graphics.drawImage(this.spriteSheets[71], 4, 37, 0);
    }

    // Renders three tile rows of the background into one of the six strip buffers.
    private void RenderFlavor(int stage) {
        LevelTables tables = new LevelTables();

        try {
            int row;
            int tile;
            int tileX;
            if (stage % 3 == 1) {
                // The target buffer is ((stage - 1) / 3) mod 6, so stages 1-3 use buffer 0, stages
                // 4-6 use buffer 1, and the index wraps after 18 stages. Each buffer holds 3 rows
                // of 11 tiles of 16 pixels, 176 by 48.
                this.scoreStages = (byte) ((stage - 1) / 3 % 6);

                for (row = 2; row >= 0; --row) {
                    for (int col = 10; col >= 0; --col) {
                        // Every three stages move the window 3 rows up the table; for example,
                        // stage 4 reads rows 95 to 97 of tileSetA, 11 entries per row. Tile
                        // numbers are split by the sheet width in tiles: 12 here, 8 for tileSetB,
                        // 18 for tileSetC.
                        tile = LevelTables.tileSetA[(row + (98 - 3 * ((stage - 1) / 3))) * 11 + col];
                        tileX = tile % 12;
                        int tileY = tile / 12;
                        this.DrawStarWithOffset(this.hudGraphics[this.scoreStages], col * 16, row * 16, this.spriteSheets[87], tileX * 16, tileY * 16, 16, 16);
                    }
                }
            } else if (stage % 3 == 2) {
                this.scoreStages = (byte) ((stage - 1) / 3 % 6);

                for (row = 2; row >= 0; --row) {
                    for (int col = 10; col >= 0; --col) {
                        tile = LevelTables.tileSetB[(row + (105 - 3 * ((stage - 2) / 3))) * 11 + col];
                        tileX = tile % 8;
                        int tileY = tile / 8;
                        this.DrawStarWithOffset(this.hudGraphics[this.scoreStages], col * 16, row * 16, this.spriteSheets[103], tileX * 16, tileY * 16, 16, 16);
                    }
                }
            } else if (stage % 3 == 0) {
                this.scoreStages = (byte) ((stage - 1) / 3 % 6);

                for (row = 2; row >= 0; --row) {
                    for (int col = 10; col >= 0; --col) {
                        tile = LevelTables.tileSetC[(row + (108 - 3 * ((stage - 3) / 3))) * 11 + col];
                        tileX = tile % 18;
                        int tileY = tile / 18;
                        this.DrawStarWithOffset(this.hudGraphics[this.scoreStages], col * 16, row * 16, this.spriteSheets[120], tileX * 16, tileY * 16, 16, 16);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        tables = null;
    }

    private void DrawBossScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 208);
        graphics.fillRect(0, 0, 176, 208);
        if (!this.player.active) {
            this.bombing = false;
        }

        // the background flickers while a bomb goes off
        if (this.bombing && (this.sceneTimer % 16 == 0 || this.sceneTimer % 16 == 1 || this.sceneTimer % 16 == 4 || this.sceneTimer % 16 == 5
                || this.sceneTimer % 16 == 6 || this.sceneTimer % 16 == 7 || this.sceneTimer % 16 == 10 || this.sceneTimer % 16 == 11)) {
            // Eight of every sixteen frames (sceneTimer mod 16 in 0, 1, 4, 5, 6, 7, 10, 11) return
            // here, leaving only the black fill.
            return;
        }

        this.loops = 5;
        while (this.loops >= 0) {
            // Buffer i lands in slot (6 - i + scoreStages) mod 6, each slot 48 pixels tall. The
            // buffer RenderFlavor last wrote (i == scoreStages) sits on top and lower indices
            // follow downward. For example, scoreStages 2 gives buffers 2, 1, 0, 5, 4, 3 from the
            // top. The whole stack is then shifted by baseY - 80.
            graphics.drawImage(this.hudImages[this.loops], 0, (6 - this.loops + this.scoreStages) % 6 * 48 + this.baseY - 80, 0);
            --this.loops;
        }
    }

    private void BuildBackdropSourceImage(Graphics graphics) {
        ++this.playerFrame;
        if (this.playerFrame >= 12) {
            this.playerFrame = 0;
        }

        // playerFrame 0-3 uses the first sheet of the player's set, 4-5 the second, 6-10 the third
        // and 11 the second again. Sets are three sheets apart and are chosen by data / 3. The
        // last test only ever sees 11, since playerFrame wraps at 12. The player is drawn only
        // when JudgeIfICanHide returns true.
        if (this.playerFrame < 4 && this.JudgeIfICanHide()) {
            graphics.drawImage(this.spriteSheets[1 + 3 * (this.player.data / 3)], this.player.x - 16, this.player.y - 16, 0);
        } else if (this.playerFrame < 6 && this.JudgeIfICanHide()) {
            graphics.drawImage(this.spriteSheets[2 + 3 * (this.player.data / 3)], this.player.x - 16, this.player.y - 16, 0);
        } else if (this.playerFrame < 11 && this.JudgeIfICanHide()) {
            graphics.drawImage(this.spriteSheets[3 + 3 * (this.player.data / 3)], this.player.x - 16, this.player.y - 16, 0);
        } else if (this.playerFrame <= 12 && this.JudgeIfICanHide()) {
            graphics.drawImage(this.spriteSheets[2 + 3 * (this.player.data / 3)], this.player.x - 16, this.player.y - 16, 0);
        }

        if (this.flagE) {
            if (this.flashTimer > 22) {
                this.flagE = false;
                // Set to -1 so the increment below leaves it at 0 for the next flash. The flash
                // runs while flashTimer goes from 0 to 23.
                this.flashTimer = -1;
            }

            ++this.flashTimer;
        }

        if (this.flagA && this.player.hit) {
            // Frames 0-14 show three sheets for five frames each: 32-34 with flagA, 35-37 without.
            // BurnBossFrame is never reset here, so the effect shows only if it is below 15 when
            // hit is set.
            if (this.player.BurnBossFrame < 15) {
                graphics.drawImage(this.spriteSheets[32 + this.player.BurnBossFrame / 5], this.player.x - 20, this.player.y - 20, 0);
            } else {
                this.player.hit = false;
                this.flagA = false;
            }

            ++this.player.BurnBossFrame;
        } else if (this.player.hit) {
            if (this.player.BurnBossFrame < 15) {
                graphics.drawImage(this.spriteSheets[35 + this.player.BurnBossFrame / 5], this.player.x - 20, this.player.y - 20, 0);
            } else {
                this.flagA = false;
            }

            ++this.player.BurnBossFrame;
        }

        if (this.player.isOver) {
            ++this.player.phase;
            // The player stays active for 35 frames after isOver before the stage score menu is
            // requested.
            if (this.player.phase >= 35) {
                this.player.active = false;
                this.enterStageScoreMenu = true;
            }
        }

        if (this.flagC) {
            // Sprite 31 blinks out at the end. It is hidden for effectTimer 82-84, 88-90 and 94-96
            // and shown otherwise up to 100, where flagC clears. effectTimer is not reset here.
            if (this.effectTimer < 82) {
                graphics.drawImage(this.spriteSheets[31], this.player.x - 24, this.player.y - 24, 0);
            } else if (this.effectTimer >= 85) {
                if (this.effectTimer < 88) {
                    graphics.drawImage(this.spriteSheets[31], this.player.x - 24, this.player.y - 24, 0);
                } else if (this.effectTimer >= 91) {
                    if (this.effectTimer < 94) {
                        graphics.drawImage(this.spriteSheets[31], this.player.x - 24, this.player.y - 24, 0);
                    } else if (this.effectTimer >= 97) {
                        graphics.drawImage(this.spriteSheets[31], this.player.x - 24, this.player.y - 24, 0);
                    }
                }
            }

            if (this.effectTimer >= 100) {
                this.flagC = false;
            }

            ++this.effectTimer;
        }

        if (this.player.RealGoodness) {
            // goodnessX 0 to 7 steps through sheets 65-68, two frames each, placed around the
            // player offset by luck and ability. The effect ends after eight frames.
            graphics.drawImage(this.spriteSheets[65 + this.player.goodnessX / 2], this.player.x + this.player.luck - 8, this.player.y + this.player.ability - 8, 0);
            ++this.player.goodnessX;
            if (this.player.goodnessX > 7) {
                this.player.RealGoodness = false;
                this.player.goodnessX = 0;
            }
        }

    }

    private void BuildBackdropBossEffectImage(Graphics graphics) {
        this.flyNode1 = this.merger;
        // Starting values above 15 are clamped to 13, 14 or 15, keeping the same remainder mod 3.
        // The step-by-3 loop below then hits the same segments and never reaches ReturnWingFrame's
        // 0 above 15. For example, merger 20 draws segments 14, 11, 8, 5, 2.
        if (this.flyNode1 > 15 && this.flyNode1 % 3 == 0) {
            this.flyNode1 = 15;
        }

        if (this.flyNode1 > 15 && this.flyNode1 % 3 == 1) {
            this.flyNode1 = 13;
        }

        if (this.flyNode1 > 15 && this.flyNode1 % 3 == 2) {
            this.flyNode1 = 14;
        }

        while (this.flyNode1 >= 0) {
            // Each segment is a mirrored pair at x - 23 - n and x - 9 + n, rising 6 pixels per
            // step.
            graphics.drawImage(this.spriteSheets[this.ReturnWingFrame(this.flyNode1)], this.player.x - 7 - this.flyNode1 - 16, this.player.y - 31 - 6 * this.flyNode1, 0);
            graphics.drawImage(this.spriteSheets[this.ReturnWingFrame(this.flyNode1)], this.player.x + 7 + this.flyNode1 - 16, this.player.y - 31 - 6 * this.flyNode1, 0);
            this.flyNode1 -= 3;
        }

        ++this.merger;
        // The wings run for merger 0 to 50, then reset.
        if (this.merger > 50) {
            this.wingsActive = false;
            this.merger = 0;
        }

    }

    /**
     * Maps 0-2 to 19, 3-7 to 20, 8-12 to 21, 13-15 to 22 and anything above 15 to 0; negatives
     * give 19.
     */
    private int ReturnWingFrame(int step) {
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
    private int ReturnLevelClearImage(int step) {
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

    private void BuildBackdropBombSourceImage(Graphics graphics) {
        for (this.loops = 0; this.loops < 25; ++this.loops) {
            if (this.bossSprites[this.loops].active) {
                // data mod 3 picks the size: 0 uses sheet 10 centred by 4, 1 uses sheet 13 centred
                // by 8, and 2 uses sheet 16 centred by 16. A negative data gives a negative
                // remainder and draws nothing.
                switch (this.bossSprites[this.loops].data % 3) {
                    case 0:
                        this.DrawRotatedImage(10, this.bossSprites[this.loops].angle, this.bossSprites[this.loops].x - 4, this.bossSprites[this.loops].y - 4);
                        break;
                    case 1:
                        this.DrawRotatedImage(13, this.bossSprites[this.loops].angle, this.bossSprites[this.loops].x - 8, this.bossSprites[this.loops].y - 8);
                        break;
                    case 2:
                        this.DrawRotatedImage(16, this.bossSprites[this.loops].angle, this.bossSprites[this.loops].x - 16, this.bossSprites[this.loops].y - 16);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    private void BuildBackdropBossSprite(Graphics graphics) {
        // comboTimer is overwritten as scratch with invul, 8 pixels per unit, so it holds no timer
        // value after this method or BuildBossSegmentBossTrial5.
        this.comboTimer = this.invul;
        this.DrawStarWithOffset(graphics, this.player.x - 16, this.player.y - this.comboTimer * 8 - 8, this.spriteSheets[23], 0, 0, 32, this.comboTimer * 8);
        if (this.comboTimer > 4) {
            this.comboTimer -= 4;

            while (this.comboTimer > 4) {
                graphics.drawImage(this.spriteSheets[24], this.player.x - 16, this.player.y - 8 - 8 * this.comboTimer, 0);
                this.comboTimer -= 4;
            }

            this.DrawStarWithOffset(graphics, this.player.x - 16, this.player.y - this.comboTimer * 8 - 8, this.spriteSheets[24], 0, 0, 32, this.comboTimer * 8);
        }
    }

    private void BuildBossSegmentBossTrial5(Graphics graphics) {
        this.comboTimer = 0;

        while (this.comboTimer < 6) {
            // Six 32-pixel segments of sheet 24 are stacked upward from beamY, 192 pixels in all,
            // raised by invul * 8.
            graphics.drawImage(this.spriteSheets[24], this.beamX - 16, this.beamY - this.comboTimer * 32 - 32 - this.invul * 8, 0);
            ++this.comboTimer;
        }

    }

    private void BuildBackdropLoopSprite(Graphics graphics) {
        // The ring runs for sceneTimer 0 to 35; sceneTimer is not reset here.
        if (this.sceneTimer >= 36) {
            this.bombing = false;
        } else {
            // Cycles three animation frames. BuildBackdropFrame adds this value to its base, so
            // base 25 draws 25-27 and base 28 draws 28-30. Pieces drawn through BuildBackdropFrame
            // are rotated 90 degrees and go to dampSource, not to graphics. Three rings follow,
            // each further out: 72 pixels for straight arms and 56 per axis for diagonals.
            this.processBossEffectFrame = this.sceneTimer % 3;
            this.BuildBackdropFrame(25, this.player.x - 12, this.player.y + 20 + 36 - 36);
            this.BuildBackdropFrame(25, this.player.x - 12, this.player.y - 20 - 36 - 36);
            graphics.drawImage(this.spriteSheets[25 + this.processBossEffectFrame], this.player.x + 24 + 36 - 36, this.player.y - 12, 0);
            graphics.drawImage(this.spriteSheets[25 + this.processBossEffectFrame], this.player.x - 24 - 36 - 36, this.player.y - 12, 0);
            graphics.drawImage(this.spriteSheets[28 + this.processBossEffectFrame], this.player.x + 16 + 28 - 28, this.player.y + 12 + 28 - 28, 0);
            this.BuildBackdropFrame(28, this.player.x - 16 - 28 - 28, this.player.y + 12 + 28 - 28);
            this.BuildBackdropFrame(28, this.player.x + 16 + 28 - 28, this.player.y - 12 - 28 - 28);
            graphics.drawImage(this.spriteSheets[28 + this.processBossEffectFrame], this.player.x - 16 - 28 - 28, this.player.y - 12 - 28 - 28, 0);
            this.BuildBackdropFrame(25, this.player.x - 12, this.player.y + 20 + 36 - 36 + 72);
            this.BuildBackdropFrame(25, this.player.x - 12, this.player.y - 20 - 36 - 36 - 72);
            graphics.drawImage(this.spriteSheets[25 + this.processBossEffectFrame], this.player.x + 24 + 36 - 36 + 72, this.player.y - 12, 0);
            graphics.drawImage(this.spriteSheets[25 + this.processBossEffectFrame], this.player.x - 24 - 36 - 36 - 72, this.player.y - 12, 0);
            graphics.drawImage(this.spriteSheets[28 + this.processBossEffectFrame], this.player.x + 16 + 28 - 28 + 56, this.player.y + 12 + 28 - 28 + 56, 0);
            this.BuildBackdropFrame(28, this.player.x - 16 - 28 - 28 - 56, this.player.y + 12 + 28 - 28 + 56);
            this.BuildBackdropFrame(28, this.player.x + 16 + 28 - 28 + 56, this.player.y - 12 - 28 - 28 - 56);
            graphics.drawImage(this.spriteSheets[28 + this.processBossEffectFrame], this.player.x - 16 - 28 - 28 - 56, this.player.y - 12 - 28 - 28 - 56, 0);
            this.BuildBackdropFrame(25, this.player.x - 12, this.player.y + 20 + 36 - 36 + 72 + 72);
            this.BuildBackdropFrame(25, this.player.x - 12, this.player.y - 20 - 36 - 36 - 72 - 72);
            graphics.drawImage(this.spriteSheets[28 + this.processBossEffectFrame], this.player.x + 16 + 28 - 28 + 56 + 56, this.player.y + 12 + 28 - 28 + 56 + 56, 0);
            this.BuildBackdropFrame(28, this.player.x - 16 - 28 - 28 - 56 - 56, this.player.y + 12 + 28 - 28 + 56 + 56);
            this.BuildBackdropFrame(28, this.player.x + 16 + 28 - 28 + 56 + 56, this.player.y - 12 - 28 - 28 - 56 - 56);
            graphics.drawImage(this.spriteSheets[28 + this.processBossEffectFrame], this.player.x - 16 - 28 - 28 - 56 - 56, this.player.y - 12 - 28 - 28 - 56 - 56, 0);
            ++this.sceneTimer;
        }
    }

    private void BuildBackdropEnemyCollisionEffect(Graphics graphics, int offsetX, int offsetY) {
        // Reads the pathSprites entry at loops, which the caller must set. The ranges share their
        // ends, so two sheets draw at phase 4 and at phase 8. With GScroll the effect is lowered
        // by phase, one pixel per frame.
        if (0 <= this.pathSprites[this.loops].phase && this.pathSprites[this.loops].phase <= 4) {
            graphics.drawImage(this.spriteSheets[38], this.pathSprites[this.loops].x - 8 + offsetX, this.GScroll ? this.pathSprites[this.loops].y - 8 + offsetY + this.pathSprites[this.loops].phase : this.pathSprites[this.loops].y - 8 + offsetY, 0);
        }

        if (4 <= this.pathSprites[this.loops].phase && this.pathSprites[this.loops].phase <= 8) {
            graphics.drawImage(this.spriteSheets[39], this.pathSprites[this.loops].x - 8 + offsetX, this.GScroll ? this.pathSprites[this.loops].y - 8 + offsetY + this.pathSprites[this.loops].phase : this.pathSprites[this.loops].y - 8 + offsetY, 0);
        }

        if (8 <= this.pathSprites[this.loops].phase && this.pathSprites[this.loops].phase <= 12) {
            graphics.drawImage(this.spriteSheets[40], this.pathSprites[this.loops].x - 8 + offsetX, this.GScroll ? this.pathSprites[this.loops].y - 8 + offsetY + this.pathSprites[this.loops].phase : this.pathSprites[this.loops].y - 8 + offsetY, 0);
        }

    }

    private void BuildBackdropEnemyExplosionSprite(Graphics graphics, int offsetX, int offsetY) {
        // Same indexing as the collision effect, using 32-pixel sheets 41-44 centred by 16. Phases
        // 4, 6 and 9 draw two sheets.
        if (0 <= this.pathSprites[this.loops].phase && this.pathSprites[this.loops].phase <= 4) {
            graphics.drawImage(this.spriteSheets[41], this.pathSprites[this.loops].x - 16 + offsetX, this.GScroll ? this.pathSprites[this.loops].y - 16 + offsetY + this.pathSprites[this.loops].phase : this.pathSprites[this.loops].y - 16 + offsetY, 0);
        }

        if (4 <= this.pathSprites[this.loops].phase && this.pathSprites[this.loops].phase <= 6) {
            graphics.drawImage(this.spriteSheets[42], this.pathSprites[this.loops].x - 16 + offsetX, this.GScroll ? this.pathSprites[this.loops].y - 16 + offsetY + this.pathSprites[this.loops].phase : this.pathSprites[this.loops].y - 16 + offsetY, 0);
        }

        if (6 <= this.pathSprites[this.loops].phase && this.pathSprites[this.loops].phase <= 9) {
            graphics.drawImage(this.spriteSheets[43], this.pathSprites[this.loops].x - 16 + offsetX, this.GScroll ? this.pathSprites[this.loops].y - 16 + offsetY + this.pathSprites[this.loops].phase : this.pathSprites[this.loops].y - 16 + offsetY, 0);
        }

        if (9 <= this.pathSprites[this.loops].phase && this.pathSprites[this.loops].phase <= 12) {
            graphics.drawImage(this.spriteSheets[44], this.pathSprites[this.loops].x - 16 + offsetX, this.GScroll ? this.pathSprites[this.loops].y - 16 + offsetY + this.pathSprites[this.loops].phase : this.pathSprites[this.loops].y - 16 + offsetY, 0);
        }

    }

    // Starts an explosion at the current enemy, in the first free slot.
    private void InitEnemyBullets(int offsetX, int offsetY, int delay, int speed) {
        // Takes the first inactive one of the 30 slots; with all slots in use, the request is
        // dropped. phase starts at -delay, so the effect waits delay frames before showing. In
        // BuildEnemyBulletSummary, speed 1 or 3 selects the small sheets and any other value the
        // large ones. Reads pathSprites at loops.
        for (int slot = 0; slot < 30; ++slot) {
            if (!this.bulletPool[slot].active) {
                this.bulletPool[slot].x = this.pathSprites[this.loops].x + offsetX;
                this.bulletPool[slot].y = this.pathSprites[this.loops].y + offsetY;
                this.bulletPool[slot].active = true;
                this.bulletPool[slot].phase = 0 - delay;
                this.bulletPool[slot].speed = speed;
                return;
            }
        }

    }

    // Starts an explosion at the player, in the first free slot.
    private void InitPlayerBullets(int offsetX, int offsetY, int delay, int speed) {
        // Same slot rules as InitEnemyBullets, placed relative to the player.
        for (int slot = 0; slot < 30; ++slot) {
            if (!this.bulletPool[slot].active) {
                this.bulletPool[slot].x = this.player.x + offsetX;
                this.bulletPool[slot].y = this.player.y + offsetY;
                this.bulletPool[slot].active = true;
                this.bulletPool[slot].phase = 0 - delay;
                this.bulletPool[slot].speed = speed;
                return;
            }
        }

    }

    private void BuildEnemyBulletSummary(Graphics graphics) {
        for (this.loops = 0; this.loops < 30; ++this.loops) {
            if (this.bulletPool[this.loops].active) {
                // With GScroll, kinds below 3 drift down a pixel per frame, also while waiting out
                // their delay.
                if (this.GScroll && this.bulletPool[this.loops].speed < 3) {
                    ++this.bulletPool[this.loops].y;
                }

                if (this.bulletPool[this.loops].phase < 0) {
                    ++this.bulletPool[this.loops].phase;
                } else {
                    if (this.bulletPool[this.loops].speed != 1 && this.bulletPool[this.loops].speed != 3) {
                        if (0 <= this.bulletPool[this.loops].phase && this.bulletPool[this.loops].phase <= 4) {
                            graphics.drawImage(this.spriteSheets[41], this.bulletPool[this.loops].x - 16, this.bulletPool[this.loops].y - 16, 0);
                        }

                        if (4 <= this.bulletPool[this.loops].phase && this.bulletPool[this.loops].phase <= 6) {
                            graphics.drawImage(this.spriteSheets[42], this.bulletPool[this.loops].x - 16, this.bulletPool[this.loops].y - 16, 0);
                        }

                        if (6 <= this.bulletPool[this.loops].phase && this.bulletPool[this.loops].phase <= 9) {
                            graphics.drawImage(this.spriteSheets[43], this.bulletPool[this.loops].x - 16, this.bulletPool[this.loops].y - 16, 0);
                        }

                        if (9 <= this.bulletPool[this.loops].phase && this.bulletPool[this.loops].phase <= 12) {
                            graphics.drawImage(this.spriteSheets[44], this.bulletPool[this.loops].x - 16, this.bulletPool[this.loops].y - 16, 0);
                        }
                    } else {
                        if (0 <= this.bulletPool[this.loops].phase && this.bulletPool[this.loops].phase <= 4) {
                            graphics.drawImage(this.spriteSheets[38], this.bulletPool[this.loops].x - 8, this.bulletPool[this.loops].y - 8, 0);
                        }

                        if (4 <= this.bulletPool[this.loops].phase && this.bulletPool[this.loops].phase <= 8) {
                            graphics.drawImage(this.spriteSheets[39], this.bulletPool[this.loops].x - 8, this.bulletPool[this.loops].y - 8, 0);
                        }

                        if (8 <= this.bulletPool[this.loops].phase && this.bulletPool[this.loops].phase <= 12) {
                            graphics.drawImage(this.spriteSheets[40], this.bulletPool[this.loops].x - 8, this.bulletPool[this.loops].y - 8, 0);
                        }
                    }

                    // Each effect shows for phases 0 to 12, 13 frames, then frees its slot.
                    ++this.bulletPool[this.loops].phase;
                    if (this.bulletPool[this.loops].phase > 12) {
                        this.bulletPool[this.loops].active = false;
                    }
                }
            }
        }

    }

    // Draws an image and its horizontally flipped copy beside it.
    private void BuildMirroredFrame(int imageIndex, int x, int y, int mirrorOffset) {
        // Goes through dampSource, which DrawWaitContext sets. 8192 is
        // DirectGraphics.FLIP_HORIZONTAL.
        this.dampSource.drawImage(this.spriteSheets[imageIndex], x, y, 0, 0);
        this.dampSource.drawImage(this.spriteSheets[imageIndex], x + mirrorOffset, y, 0, 8192);
    }

    private void BuildBackdropFrame(int imageIndex, int x, int y) {
        // 90 is DirectGraphics.ROTATE_90. processBossEffectFrame, set by BuildBackdropLoopSprite,
        // picks the frame 0-2 past imageIndex.
        this.dampSource.drawImage(this.spriteSheets[imageIndex + this.processBossEffectFrame], x, y, 0, 90);
    }

    private void BuildBackdropFrameFast(int imageIndex, int x, int y) {
        // Same rotation without the frame offset.
        this.dampSource.drawImage(this.spriteSheets[imageIndex], x, y, 0, 90);
    }
}
