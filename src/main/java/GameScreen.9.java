import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas that draws every layer at fixed coordinates for a 176 by 208 screen. Several methods
 * use fields such as enemyIndex and damage as loop counters, so none of them may be called from
 * inside another's loop.
 */
public class GameScreen extends FullCanvas implements Runnable {
    String versionText = "\u7248\u672c 1\u30020\u30020";
    Font font2;
    public String message;
    public boolean dragReleased;
    public int chargeLevel;
    public int[] collectedItems;
    public int energy;
    public int bonus;
    public boolean crashing;
    public boolean bombing;
    public boolean bossSpawned;
    public int mode;
    public int endTimer;
    public int stageTimer;
    public boolean dialogOpen;
    public boolean dialogDone;
    public boolean fadeOut;
    public int blinkTimer;
    public int timer;
    public boolean entered;
    public boolean gameOver2;
    public int chargeTicks;
    public boolean bossActive;
    public boolean gaugeFlashing;
    public boolean chargeRelease;
    public int enemyIndex2;
    public int[] bonusValues;
    public int[] effectTimers;
    public int enemyIndex;
    public int eventIndex;
    public int damage;
    public int bonusLevel;
    public int drawOffset;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public boolean inSubScreen;
    public Sprite player;
    public Sprite[] enemies;
    public Sprite[] effects;
    public Sprite[] bullets;
    public Sprite[] pickups;
    public boolean dead;
    public boolean flagE;
    public int attackTimer;
    public int chainDrawIndex;
    public int fogLevel;
    public int gemCount;
    public boolean actionLocked;
    public boolean altMode;
    public int bossIndex;
    public boolean flagD;
    public int flashFrame;
    public boolean gameStartFlag;
    public Sprite[] bulletPool;
    public byte[] saveData;
    public int counter;
    protected final Font boldFont;
    int charIndex;
    protected Image[] images;
    private Dragon midlet;
    protected int menuIndex;
    protected int menuTop;
    protected int menuCount;
    protected int menuX;
    protected int menuY;
    protected static final String[] levelMenuItems = {"\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3"};
    protected static final String[] soundMenuItems = {"\u83dc\u5355", "\u58f0\u97f3 \u5173"};
    private int menuCursor;
    Image backgroundImage;
    int animFrame3;
    int barWidth;
    int blinkFrame;
    int hintTimer2;

    // This method draws effects
    private void drawEffects(Graphics g) {
        for (this.enemyIndex = 0; this.enemyIndex < 40; this.enemyIndex++) {
            if (this.bullets[this.enemyIndex].active) {
                switch (this.bullets[this.enemyIndex].type) {
                    case 0:
                        g.drawImage(this.images[75], 
                                this.bullets[this.enemyIndex].x - 8, 
                                this.bullets[this.enemyIndex].y - 8, 0);
                        break;
                    case 1:
                        g.drawImage(this.images[102], 
                                this.bullets[this.enemyIndex].x - 8, 
                                this.bullets[this.enemyIndex].y - 8, 0);
                        break;
                    case 2:
                        g.drawImage(this.images[76], 
                                this.bullets[this.enemyIndex].x - 4, 
                                this.bullets[this.enemyIndex].y - 4, 0);
                        break;
                    case 3:
                        if (this.bullets[this.enemyIndex].frame % 4 < 2) {
                            g.drawImage(this.images[77], 
                                    this.bullets[this.enemyIndex].x - 8, 
                                    this.bullets[this.enemyIndex].y - 8, 0);
                        } else {
                            drawDirectSprite(77, 
                                    this.bullets[this.enemyIndex].x - 8, 
                                    this.bullets[this.enemyIndex].y - 8);
                        }
                        // The blink counter advances in the draw pass, so this effect's rate
                        // depends on how often it is painted.
                        this.bullets[this.enemyIndex].frame++;
                        break;
                    case 4:
                    case 10:
                        if (!this.bullets[this.enemyIndex].flag) {
                            drawActorFrame(84, 8, this.bullets[this.enemyIndex].param);
                        } else {
                            // Once flag is set the burst plays out on timer: images 38, 39 and 40
                            // over 12 ticks, and the slot is freed here in the draw pass when
                            // timer reaches 12. At ticks 4 and 8 the ranges overlap and two frames
                            // are drawn together.
                            this.bullets[this.enemyIndex].timer++;
                            if (0 <= this.bullets[this.enemyIndex].timer && 
                                this.bullets[this.enemyIndex].timer <= 4) {
                                g.drawImage(this.images[38], 
                                        this.bullets[this.enemyIndex].x - 8, 
                                        this.bullets[this.enemyIndex].y - 8, 0);
                            }
                            if (4 <= this.bullets[this.enemyIndex].timer && 
                                this.bullets[this.enemyIndex].timer <= 8) {
                                g.drawImage(this.images[39], 
                                        this.bullets[this.enemyIndex].x - 8, 
                                        this.bullets[this.enemyIndex].y - 8, 0);
                            }
                            if (8 <= this.bullets[this.enemyIndex].timer && 
                                this.bullets[this.enemyIndex].timer <= 12) {
                                g.drawImage(this.images[40], 
                                        this.bullets[this.enemyIndex].x - 8, 
                                        this.bullets[this.enemyIndex].y - 8, 0);
                            }
                            if (this.bullets[this.enemyIndex].timer >= 12) {
                                this.bullets[this.enemyIndex].active = false;
                            }
                        }
                        break;
                    case 5:
                        if (!this.bullets[this.enemyIndex].flag) {
                            // param 0 to 8 selects a rotated frame; 9 draws image 110 and anything
                            // above 9 draws 111.
                            if (this.bullets[this.enemyIndex].param < 9) {
                                drawRotatedImage(108, this.bullets[this.enemyIndex].param, 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16);
                            } else {
                                g.drawImage(this.images[this.bullets[this.enemyIndex].param != 9 ? 111 : 110], 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16, 0);
                            }
                        } else {
                            // Same burst as above on the larger images, with frames lasting 4, 2,
                            // 3 and 3 ticks.
                            this.bullets[this.enemyIndex].timer++;
                            if (0 <= this.bullets[this.enemyIndex].timer && 
                                this.bullets[this.enemyIndex].timer <= 4) {
                                g.drawImage(this.images[41], 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16, 0);
                            }
                            if (4 <= this.bullets[this.enemyIndex].timer && 
                                this.bullets[this.enemyIndex].timer <= 6) {
                                g.drawImage(this.images[42], 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16, 0);
                            }
                            if (6 <= this.bullets[this.enemyIndex].timer && 
                                this.bullets[this.enemyIndex].timer <= 9) {
                                g.drawImage(this.images[43], 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16, 0);
                            }
                            if (9 <= this.bullets[this.enemyIndex].timer && 
                                this.bullets[this.enemyIndex].timer <= 12) {
                                g.drawImage(this.images[44], 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16, 0);
                            }
                            if (this.bullets[this.enemyIndex].timer >= 12) {
                                this.bullets[this.enemyIndex].active = false;
                            }
                        }
                        break;
                    case 6:
                        // State 0 draws image 78. State 1 draws image 78 on even frames and
                        // nothing on odd ones. Other states pick their own image, and a state with
                        // no matching branch draws nothing.
                        if ((this.bullets[this.enemyIndex].state != 0) && 
                            (this.bullets[this.enemyIndex].state != 1 || 
                             this.bullets[this.enemyIndex].frame % 2 != 0)) {
                            if (this.bullets[this.enemyIndex].state == 2) {
                                g.drawImage(this.images[79], 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16, 0);
                            } else if (this.bullets[this.enemyIndex].state == 3 || 
                                      this.bullets[this.enemyIndex].state == 6) {
                                g.drawImage(this.images[80], 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16, 0);
                            } else if (this.bullets[this.enemyIndex].state == 4) {
                                g.drawImage(this.images[82], 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16, 0);
                            } else if (this.bullets[this.enemyIndex].state == 5) {
                                g.drawImage(this.images[83], 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16, 0);
                            } else if (this.bullets[this.enemyIndex].state == 7) {
                                g.drawImage(this.images[81], 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16, 0);
                            }
                        } else {
                            g.drawImage(this.images[78], 
                                    this.bullets[this.enemyIndex].x - 16, 
                                    this.bullets[this.enemyIndex].y - 16, 0);
                        }
                        break;
                    case 7:
                        if (!this.bullets[this.enemyIndex].flag) {
                            drawRotatedImage(127, this.bullets[this.enemyIndex].param, 
                                    this.bullets[this.enemyIndex].x - 16, 
                                    this.bullets[this.enemyIndex].y - 16);
                        } else {
                            this.bullets[this.enemyIndex].timer++;
                            if (0 <= this.bullets[this.enemyIndex].timer && 
                                this.bullets[this.enemyIndex].timer <= 4) {
                                g.drawImage(this.images[41], 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16, 0);
                            }
                            if (4 <= this.bullets[this.enemyIndex].timer && 
                                this.bullets[this.enemyIndex].timer <= 6) {
                                g.drawImage(this.images[42], 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16, 0);
                            }
                            if (6 <= this.bullets[this.enemyIndex].timer && 
                                this.bullets[this.enemyIndex].timer <= 9) {
                                g.drawImage(this.images[43], 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16, 0);
                            }
                            if (9 <= this.bullets[this.enemyIndex].timer && 
                                this.bullets[this.enemyIndex].timer <= 12) {
                                g.drawImage(this.images[44], 
                                        this.bullets[this.enemyIndex].x - 16, 
                                        this.bullets[this.enemyIndex].y - 16, 0);
                            }
                            if (this.bullets[this.enemyIndex].timer >= 12) {
                                this.bullets[this.enemyIndex].active = false;
                            }
                        }
                        break;
                }
            }
        }
    }

    // This method draws special attack chain
    private void drawChain(Graphics g) {
        this.chainDrawIndex = this.attackTimer;
        // Past 18 the chain stops growing: the start index cycles through 18, 16 and 17 with
        // attackTimer % 3, so the links shift while the count holds at six. For attackTimer 25 the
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
        // enemies[bossIndex], which must be a valid entry.
        while (this.chainDrawIndex >= 0) {
            g.drawImage(this.images[getStarFrame(this.chainDrawIndex)], 
                    this.enemies[this.bossIndex].x - 16, 
                    this.enemies[this.bossIndex].y + 12 - 16 + this.chainDrawIndex * 6, 0);
            this.chainDrawIndex -= 3;
        }
    }

    // This method draws pickup items
    private void drawPickups(Graphics g) {
        for (this.enemyIndex = 0; this.enemyIndex < 5; this.enemyIndex++) {
            if (this.pickups[this.enemyIndex].active) {
                // kind is 1-based, so kind 1 uses images[45].
                g.drawImage(this.images[45 + this.pickups[this.enemyIndex].kind - 1], 
                        this.pickups[this.enemyIndex].x - this.pickups[this.enemyIndex].size + 2, 
                        this.pickups[this.enemyIndex].y - this.pickups[this.enemyIndex].size + 2, 0);
            }
        }
    }

    // This method draws the player's score
    private void drawScore(Graphics g) {
        // The score is clamped in place, so the stored value itself never exceeds seven digits.
        if (this.player.score > 9999999) {
            this.player.score = 9999999;
        }
        int tempScore = this.player.score;
        // Digits are drawn right to left from x = 152, 8 pixels apart, stopping at the first
        // leading zero; a score of 0 draws a single 0. For 305 the 5 goes at 152, the 0 at 144 and
        // the 3 at 136.
        for (this.enemyIndex = 0; this.enemyIndex < 7; this.enemyIndex++) {
            if (tempScore == 0) {
                if (this.enemyIndex == 0) {
                    drawClipped(g, 152, 3, this.images[60], 72, 0, 8, 10);
                }
                break;
            }
            if (tempScore % 10 != 0) {
                // The digit strip holds 1 to 9 from x = 0 in 8-pixel cells with 0 last at x = 72,
                // so digit d is cut from (d - 1) * 8.
                drawClipped(g, 152 - 8 * this.enemyIndex, 3, this.images[60], 
                        tempScore % 10 * 8 - 8, 0, 8, 10);
            } else {
                drawClipped(g, 152 - 8 * this.enemyIndex, 3, this.images[60], 72, 0, 8, 10);
            }
            tempScore /= 10;
        }
    }

    // This method draws the bonus badge
    private void drawBonusBadge(Graphics g) {
        if (this.bonus != 0) {
            // The badge uses the same position formula as the slots, so it lands in the slot
            // column indexed by bonusLevel.
            g.drawImage(this.images[59], 176 - 17 * (this.bonusLevel + 1), 191, 0);
        }
    }

    // This method draws inventory slots
    private void drawSlots(Graphics g) {
        // The loop counter is the field damage, so its value is overwritten each time the slots
        // are drawn.
        for (this.damage = 0; this.damage < 5; this.damage++) {
            // 0 marks an empty slot, and stored values start at 3, so value 3 maps to images[47].
            // Slots run right to left, 17 pixels apart from the 176-pixel edge.
            if (this.collectedItems[this.damage] != 0) {
                g.drawImage(this.images[47 + this.collectedItems[this.damage] - 3], 
                        176 - 17 * (this.damage + 1), 191, 0);
            }
        }
    }

    // This method draws the HUD
    private void drawHud(Graphics g) {
        if (!this.dialogOpen) {
            g.drawImage(this.images[53], 2, 196, 0);
        }
        g.drawImage(this.images[50], 2, 3, 0);
        // The power bar is drawn only while actionLocked or altMode is set and the sub-screen is
        // not shown.
        if ((this.actionLocked || this.altMode) && !this.inSubScreen) {
            g.drawImage(this.images[56], 1, 14, 0);
            drawPowerBar(g);
        }
    }

    // This method draws the power bar
    private void drawPowerBar(Graphics g) {
        // The bar length is the boss power scaled by stage number in mode, with a different ratio
        // while actionLocked is set in stages 1 and 3. Mode 0 keeps the previous width.
        switch (this.mode) {
            case 0:
            default:
                break;
            case 1:
                if (this.actionLocked) {
                    this.barWidth = this.enemies[this.bossIndex].power;
                } else {
                    this.barWidth = this.enemies[this.bossIndex].power * 2 / 3;
                }
                break;
            case 2:
                this.barWidth = this.enemies[this.bossIndex].power / 2;
                break;
            case 3:
                if (this.actionLocked) {
                    this.barWidth = this.enemies[this.bossIndex].power * 2 / 5;
                } else {
                    this.barWidth = this.enemies[this.bossIndex].power / 6;
                }
                break;
        }
        
        // Multiplying before dividing keeps precision: a width of 50 becomes 33 here, against 32
        // if divided first.
        if (this.saveData[2] != 0) {
            this.barWidth *= 2;
            this.barWidth /= 3;
        }
        
        this.animFrame3 = (this.animFrame3 + 1) % 8;
        // A bar of 20 or less switches to the warning image and colour for 3 of every 8 frames.
        // The track is 120 pixels wide from x = 31.
        if (this.barWidth <= 20 && this.animFrame3 >= 5) {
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

    // This method draws the charge bar
    private void drawChargeBar(Graphics g) {
        // Power is clamped in place to 0..19; at 3 pixels per unit a full bar fills the 57-pixel
        // track.
        if (this.player.power > 19) {
            this.player.power = 19;
        }
        if (this.player.power < 0) {
            this.player.power = 0;
        }
        
        this.blinkFrame = (this.blinkFrame + 1) % 8;
        // The warning image shows for 3 of every 8 frames, and only while the player is active
        // with power 4 or less.
        if (this.player.power > 4 || this.blinkFrame < 5 || !this.player.active) {
            g.drawImage(this.images[51], 28, 4, 0);
            g.setColor(8407092);
            g.fillRect(31 + this.player.power * 3, 7, 57 - this.player.power * 3, 2);
        } else {
            g.drawImage(this.images[52], 28, 4, 0);
            g.setColor(16736308);
            g.fillRect(31 + this.player.power * 3, 7, 57 - this.player.power * 3, 2);
        }
        
        g.setColor(458496);
        g.fillRect(31, 7, this.player.power * 3, 2);
        
        this.hintTimer2++;
        // The hint shows for 5 of every 10 frames, right-aligned to the 176-pixel screen edge.
        if (this.hintTimer2 % 10 < 5) {
            System.out.println("1212121212121");
            g.setColor(65280);
            g.drawString("#键发送", 176 - this.font2.stringWidth("#键发送"), 0, 20);
        }
    }

    // This method draws the charge gauge
    private void drawGauge(Graphics g) {
        if (!this.gaugeFlashing) {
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
        drawGameOverHint(g);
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
        g.setClip(0, 0, 176, 208);
    }

    // This method creates the sprite pools
    private void allocate() {
        // Pools are created once here; advanceLevel reuses them by clearing active instead of
        // allocating again.
        this.player = new Sprite();
        this.effects = new Sprite[26];
        this.enemies = new Sprite[25];
        this.bullets = new Sprite[41];
        this.pickups = new Sprite[6];
        this.bulletPool = new Sprite[31];
        this.collectedItems = new int[5];
        this.bonusValues = new int[26];
        this.effectTimers = new int[41];
        
        // Initialize player properties
        this.player.size = 3;
        this.player.cells = 3;
        this.player.offset = 2;
        this.player.flag = false;
        
        // Initialize screen objects
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 26; this.enemyIndex2++) {
            this.effects[this.enemyIndex2] = new Sprite();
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
            this.bulletPool[this.enemyIndex2] = new Sprite();
        }
        
        // Initialize items
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 5; this.enemyIndex2++) {
            this.collectedItems[this.enemyIndex2] = 0;
        }
        
        // Initialize other variables
        this.mode = 0;
    }

    // This method resets game state for a new game
    private void resetState() {
        this.player.active = true;
        this.player.type = 0;
        // 19 is the top of the range drawChargeBar clamps power to, so a new game starts with a
        // full bar.
        this.player.power = 19;
        this.player.flag = false;
        this.player.score = 0;
        
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 5; this.enemyIndex2++) {
            this.collectedItems[this.enemyIndex2] = 0;
        }
        
        this.mode = 0;
        this.bonusLevel = 0;
        this.bonus = 0;
        this.gameStartFlag = false;
    }

    // This method sets up the game for a new level
    private void advanceLevel() {
        // mode is the stage number that drawPowerBar scales by and buildTileRow is keyed on, so it
        // must be advanced before the rows are built.
        this.mode++;
        
        // Suggest garbage collection
        System.gc();
        
        // Load stage content
        for (int i = 0; i < 6; i++) {
            // Rows are built for mode, mode + 3, up to mode + 15; stage 1 builds 1, 4, 7, 10, 13
            // and 16.
            buildTileRow(this.mode + i * 3);
        }
        
        this.endTimer = 0;
        // 88 is the horizontal centre of the 176-pixel screen.
        this.player.x = 88;
        this.player.y = 172;
        this.eventIndex = 0;
        this.drawOffset = 0;
        
        // Initialize game objects
        for (this.enemyIndex2 = 0; this.enemyIndex2 < 25; this.enemyIndex2++) {
            this.effects[this.enemyIndex2].active = false;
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
            this.bulletPool[this.enemyIndex2].active = false;
        }
        
        // Initialize flags
        this.bossSpawned = false;
        this.attackTimer = 0;
        this.crashing = false;
        this.flagD = false;
        this.bombing = false;
        this.actionLocked = false;
        this.altMode = false;
        this.bossActive = false;
        this.chargeRelease = false;
        this.flagA = false;
        this.flagB = false;
        this.flagC = false;
        this.inSubScreen = false;
        this.dead = false;
        this.flagE = false;
        this.gaugeFlashing = false;
        this.flashFrame = 0;
        this.dragReleased = false;
        this.chargeTicks = 0;
        this.dialogOpen = false;
        this.dialogDone = false;
        this.fadeOut = false;
        this.blinkTimer = 0;
        this.timer = 0;
        this.entered = false;
        this.gameOver2 = false;
        this.fogLevel = 0;
        this.gemCount = 0;
        this.energy = 16;
        this.stageTimer = 0;
        this.chargeLevel = 0;
        this.player.hit = false;
    }

    // This method wraps text; '&' forces a line break and '~' marks a break point that is removed from the line
    public static String[] wrapText(Font font, String text, int width) {
        int textLength = text.length();
        // Starting capacity is a guess of three times the number of full-width lines the text
        // needs, and at least 10; 500 pixels of text at width 100 gives 15. width must be above
        // zero or this divides by zero.
        int lineCount = (font.stringWidth(text) / width) * 3;
        if (lineCount < 10) {
            lineCount = 10;
        }
        String[] lines = new String[lineCount];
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
                int newLineCount = ++currentLine;
                // When the array is full its capacity doubles and the lines written so far are
                // copied over, so long texts never run out of room.
                if (newLineCount >= lineCount) {
                    String[] newLines = new String[lineCount];
                    System.arraycopy(lines, 0, newLines, 0, lineCount);
                    lineCount *= 2;
                    lines = new String[lineCount];
                    System.arraycopy(newLines, 0, lines, 0, newLines.length);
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
}
