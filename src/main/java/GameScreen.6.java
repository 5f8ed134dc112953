import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameScreen extends FullCanvas implements Runnable {
    String version = "版本 1。0。0";
    Font font2;
    public String leftText;
    public String rightText;
    public int state;
    public String[] instructions;
    public String[] dialogLines;
    public int[] bonusValues;
    public int bonus;
    public boolean crashing;
    public boolean bombing;
    public boolean bossSpawned;
    public int mode;
    public int animFrame2;
    public boolean dialogOpen;
    public int timer;
    public int cursor;
    public int fireRate;
    public int comboCount;
    public boolean entered;
    public boolean gameOver2;
    public boolean inConfirm;
    public boolean gameOver;
    public int[] coordX;
    public int bonusLevel;
    public int drawOffset;
    public int pauseKind;
    public boolean inSubScreen;
    public Sprite player;
    public Sprite[] effects;
    public boolean dead;
    public boolean flagF;
    public boolean isCrit;
    public int menuCount1;
    public boolean isCollided;
    public int lastKey;
    public boolean isLocked;
    /**
     * Settings record. [0] and [3] are level counters capped at 3, and [2] picks which one the
     * level menu uses. [1] == 1 selects soundOnLabels.
     */
    public byte[] saveData;
    public int hintIndex;
    public int stepCount;
    public int drawCount;
    protected final Font smallFont;
    protected final Font font;
    protected final Font boldFont;
    /**
     * Top of the soft key bar. Menus, panels and the help text are all placed above it.
     */
    int coordY;
    protected Image[] images;
    int frame;
    protected RecordStore recordStore;
    protected int savedLevel;
    protected int frameCount;
    protected int animFrame4;
    protected int savedB;
    protected int menuIndex2;
    protected int cursorX;
    protected int cursorY;
    protected int frameTimer;
    protected int menuScroll;
    protected int lastStage;
    /**
     * Five scores, highest first.
     */
    public int[] highScores;
    protected static final String[] difficultyLabels = new String[]{
        "简单难度",
        "困难难度"
    };
    protected static final String[] levelNames = new String[]{
        "菜单",
        "关卡 1",
        "关卡 2",
        "关卡 3"
    };
    protected static final String[] soundOnLabels = new String[]{
        "菜单",
        "声音 开"
    };
    protected static final String[] menuLabels = new String[]{
        "菜单",
        "声音 关"
    };
    private int hintTimer;
    private int dialogCount;
    Graphics g;
    int animFrame3;
    int blinkFrame;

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
					byte[] temp = new byte[20];
					for (int k = 0; k < 5; k++) {
						writeInt(temp, 4 * k, highScores[k]);
					}
					recordStore.setRecord(2, temp, 0, temp.length);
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
			savedLevel = player.level;
			frameCount = player.score;
			animFrame4 = bonusValues[0];
			savedB = bonusValues[1];
			menuIndex2 = bonusValues[2];
			cursorX = bonusValues[3];
			cursorY = bonusValues[4];
			frameTimer = bonus;
			menuScroll = bonusLevel;
			lastStage = player.stage;
			try {
				recordStore = RecordStore.openRecordStore("dragon1", true);
				// Ten big-endian ints at 4-byte offsets, 40 bytes in all. Anything reading this
				// record must take the fields at these offsets, in this order.
				byte[] b = new byte[40];
				writeInt(b, 0, savedLevel);
				writeInt(b, 4, frameCount);
				writeInt(b, 8, animFrame4);
				writeInt(b, 12, savedB);
				writeInt(b, 16, menuIndex2);
				writeInt(b, 20, cursorX);
				writeInt(b, 24, cursorY);
				writeInt(b, 28, frameTimer);
				writeInt(b, 32, menuScroll);
				writeInt(b, 36, lastStage);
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
			savedLevel = player.level;
			frameCount = player.score;
			animFrame4 = bonusValues[0];
			savedB = bonusValues[1];
			menuIndex2 = bonusValues[2];
			cursorX = bonusValues[3];
			cursorY = bonusValues[4];
			frameTimer = bonus;
			menuScroll = bonusLevel;
			lastStage = player.stage;
			try {
				recordStore = RecordStore.openRecordStore("dragon1", true);
				byte[] b = new byte[40];
				writeInt(b, 0, savedLevel);
				writeInt(b, 4, frameCount);
				writeInt(b, 8, animFrame4);
				writeInt(b, 12, savedB);
				writeInt(b, 16, menuIndex2);
				writeInt(b, 20, cursorX);
				writeInt(b, 24, cursorY);
				writeInt(b, 28, frameTimer);
				writeInt(b, 32, menuScroll);
				writeInt(b, 36, lastStage);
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
			if (highScores[i] >= player.score) {
				continue;
			} else {
				// At i = 4 only the last place is overwritten, so nothing shifts.
				if (4 != i) {
					// shift the lower scores down by one place
					int[] shifted = new int[4 - i];
					System.arraycopy(highScores, i, shifted, 0, shifted.length);
					System.arraycopy(shifted, 0, highScores, (i + 1), shifted.length);
				}
				highScores[i] = player.score;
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
        if(gameOver2){
        	System.out.println("cwcw");
        }
    	System.out.println("state="+state);
    	
        this.g = g;
        this.updateSoftKeys();

        // Resets the clip to the whole 176×208 screen, since drawing helpers leave narrower clips
        // behind.
        g.setClip(0, 0, 176, 208);
        switch (this.state) {
            case 1:
                this.drawLoadingScreen(g);
                break;
            case 2:
                this.drawScrollingTiles(g);
                if (this.bossSpawned) {
                    this.drawChain(g);
                }

                // Layers are painted back to front, so later calls cover earlier ones.
                this.drawBackdrop(g);
                this.drawEffects(g);
                this.drawTitleLogo(g);

                if (this.isCrit) {
                    this.drawMenuList(g, mainMenuLabels, this.cursor, 1, mainMenuLabels.length - 1, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
                    this.drawMenuOptions(g);
                }

                // Drawn last so the soft key bar sits over everything else.
                this.drawGameOverHint(g);
                break;
            case 3:
                // Gameplay is drawn only while entered is false, and the break below ends the
                // case. With entered set, control falls through to the pause menu.
                if (!this.entered) {
                    if (this.dialogOpen && this.pauseKind != 1) {
                        this.drawPauseScreen(g);
                        this.drawDialog(g);
                    } else if (this.mode == 1 && this.drawOffset == 0) {
                        this.drawBlackScreen(g);
                    } else {
                        this.drawScrollingTiles(g);
                        // When dialogOpen is set, terrainCosts is indexed with mode - 1 before the
                        // mode 3 test runs, so mode must then be 1 or more.
                        if (!this.dialogOpen || terrainCosts[this.mode - 1][this.dialogCount] == 2
                                || this.mode == 3) {
                            this.drawBackdrop(g);
                            this.drawBullets(g);
                        }
                        if (this.mode == 1 && this.bossSpawned) {
                            this.drawChain(g);
                        }
                         if (!this.player.hidden) {
                            if (this.gameOver) {
                                this.drawPlayerWings(g);
                            }
                            if (this.crashing) {
                                this.drawStackColumn(g);
                            }
                            if (this.flagF) {
                                this.drawBackgroundColumns(g);
                            }
                            if (this.bombing) {
                                this.drawRingEffect(g);
                            }
                        }
                        this.drawPickups2(g);
                        this.drawEffects(g);
                        if (!this.dialogOpen) {
                            this.drawPickups(g);
                        }
                        if (!this.inSubScreen) {
                            if (!this.dialogOpen) {
                                this.drawPlayerEffects(g);
                            }
                            if (this.dead) {
                                this.drawStageClear(g);
                            }

                        	if (this.animFrame2 < 25) {
                                this.drawStartLabel(g);
                            }
                        	
                        }
                        if (!this.dialogOpen) {
                            this.drawBonusBadge(g);
                            this.drawSlots(g);
                        }
                        this.drawHud(g);
                        this.drawChargeBar(g);

                        if (!this.dialogOpen) {
                            this.drawGauge(g);
                        }
                        if (this.inSubScreen) {
                            this.drawGameOver(g);

                        }

                        if (!this.inSubScreen && this.pauseKind == 1 && this.dialogOpen) {
                            this.drawSkipPrompt(g);
                            this.drawCredits(g);
                        }
                    }
                    break;
                }
                
                // In the sub-screen the first pause entry is skipped: the list starts at index 1
                // with one item fewer.
                this.drawMenuList(g, menuLabelsPause, this.cursor, inSubScreen?1:0, inSubScreen?menuLabelsPause.length - 1:menuLabelsPause.length, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
                this.drawMenuOptions(g);
                this.drawGameOverHint(g);
                break;
            case 4:
                this.drawTitleFrame(g);
                this.drawResultPanel(g, this.hintIndex);
                if (this.entered) {
                    this.drawMenuList(g, menuLabelsPause, this.cursor, 0, menuLabelsPause.length, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
                    this.drawMenuOptions(g);
                }
                this.drawGameOverHint(g);
                break;
            case 6:
                this.drawHelp(g);
                this.drawGameOverHint(g);
                break;
            case 7:
                this.drawAbout(g);
                this.drawGameOverHint(g);
                break;
            case 8:
                this.drawScores(g);
                this.drawGameOverHint(g);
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
        g.fillRect(0, 0, 176, 208);
    }

    private void drawScores(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        g.setFont(this.boldFont);
        g.setColor(0xff0000);
        String title = "得分";
        g.drawString(title, (176 - this.font2.stringWidth(title)) / 2, 20, Graphics.TOP | Graphics.HCENTER);
        g.setFont(this.font);
        g.setColor(0xffffff);
        for (int szzz = 0; szzz < 5; szzz++) {
            String buf = (String.valueOf(szzz + 1)) + ".";
            g.drawString(buf, 16, 50 + szzz * 28, 0);
            buf = (highScores[szzz]) + " " + "分";
            g.drawString(buf, 32, 50 + szzz * 28, 0);
        }
    
    }

    private void drawAbout(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        g.setFont(this.boldFont);
        g.setColor(0xff0000);
        String title = "关于";
        g.drawString(title, (176 - this.font2.stringWidth(title)) / 2, 20, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xffffff);
        
        g.drawString(version, (176 - this.font2.stringWidth(version)) / 2, 80, Graphics.TOP | Graphics.LEFT);
       
    }

    /**
     * Fills the strip from coordY to the bottom edge as the soft key bar. The left text sits at x
     * 2 and the right text is flush with the right edge; anchor 20 is TOP | LEFT.
     */
    private void drawGameOverHint(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0x499090);
        g.fillRect(0, coordY, 176, 208-coordY);
        g.setColor(0x000000);
        g.setFont(font);
        if (this.leftText != null) {
            g.drawString(this.leftText, 2, 208 - this.font2.getHeight(), 20);
        }
        if (this.rightText != null) {
            g.drawString(this.rightText, 176 - this.font2.stringWidth(this.rightText), 208 - this.font2.getHeight(), 20);
        }
    }

    private void drawHelp(Graphics g) {
        int lineHeight = font.getHeight() + 1;
        // hintTimer is the scroll position in lines. The title and text shift up by that many line
        // heights.
        int top = hintTimer * lineHeight;
        
        // How many lines fit between the top margin of 20 and coordY; this sets the thumb length.
        int k = (coordY - 20) / font.getHeight();
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setFont(font);
        this.drawScrollbar(g, coordY, 8, hintTimer, hintTimer + k, instructions.length, 0x000000, 0xc0c0c0, 0xff);
        g.setColor(0xff0000);

        g.drawString("帮助", (176 - this.font2.stringWidth("帮助")) / 2, 4 - top, Graphics.TOP | Graphics.HCENTER);

        g.setColor(0xffffff);
        // The width of 166 keeps the text clear of the 8-pixel scrollbar at the right edge. The
        // height of coordY keeps it above the soft key bar.
        g.setClip(0, 0, 166, coordY);
        drawTextLines(g, 0, coordY, font, instructions, 2, 20 - top, 20);
    }

    /**
     * Draws only lines whose top lies in [clipTop, clipBottom), but advances y for every line so
     * hidden lines keep their place. Each line takes the font height plus 1. Returns the y below
     * the last line.
     */
    public static int drawTextLines(Graphics g, int clipTop, int clipBottom, Font font, String ArrayOfLines[], int x, int y, int anchor) {
        int lineHeight = font.getHeight() + 1;
        for (int i = 0; i < ArrayOfLines.length; i++) {
            if (clipTop <= y && y < clipBottom) {
                g.drawString(ArrayOfLines[i], x, y, anchor);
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
        g.fillRect(176 - trackWidth, 0, trackWidth, viewHeight);
        g.setColor(innerColor);
        g.fillRect(176 - (trackWidth - 1), 1, trackWidth - 2, viewHeight - 2);
        g.setColor(thumbColor);
        g.fillRect(176 - (trackWidth - 1), thumbTop + 1, trackWidth - 2, thumbHeight - 2);
    }

    private void drawMenuOptions(Graphics g) {
        if (this.isCollided) {
            drawMenuList(g, difficultyLabels, this.menuCount1, 0, 2, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
        if (this.isLocked) {
            drawMenuList(g, difficultyLabels, this.lastKey, 0, 2, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
        if (this.gameOver2) {
            drawMenuList(g, levelNames, this.fireRate, 0, (this.saveData[2] != 0) ? this.saveData[3] + 1 : this.saveData[0] + 1, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
        if (this.inConfirm) {
            drawMenuList(g, ((this.saveData[1] == 1) ? soundOnLabels : menuLabels), this.comboCount, 0, 2, 0xceffff, 0x404040, 0, 0xffffff, 0, 0x8080ff, -1);
        }
    }

    protected void drawMenuList(Graphics g, String[] items, int selected, int first, int count, int color1, int color2, int color3, int color4, int color5, int color6, int maxSelection) {
        // Panel height is the item rows plus 7 pixels of border, with the panel's bottom edge at
        // coordY.
        int h = count * (font.getHeight()) + 7;
        // A selection above the first shown item is clamped to it.
        if (selected < first) {
            selected = first;
        }
        // too many items for the space above the soft key bar: show a window around the selection
        if (h > coordY) {
            // Example: coordY 180 with a 16-pixel font leaves room for (180 - 7) / 16 = 10 rows.
            // first moves so that the selection is the last visible row. first + count must not
            // pass items.length.
            count = (coordY - 7) / font.getHeight();
            h = count * font.getHeight() + 7;
            if (selected - first >= count) {
                first = selected - count + 1;
            }
        }
        drawPanel(g, coordY, h, color1, color2, color3, color4);
        g.setColor(color6);
        g.fillRect(3, coordY - h + 3 + font.getHeight() * (selected - first), 169, font.getHeight());
        int y = coordY - h + 3;
        g.setFont(font);
        g.setColor(color5);
        for (int q = first; q < first + count; q++) {
            g.drawString(items[q], 10, y, Graphics.TOP | Graphics.LEFT);
            y += font.getHeight();
        }
        // Every caller shown passes -1, so the selected row is marked only by the color6 bar.
        if (maxSelection != -1) {
            g.setColor(color1);
            g.drawString(items[selected], 10, coordY - h + 3 + font.getHeight() * (selected - first), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Four stacked fills from the bottom edge up: outer color1, then color2 offset 4 and color3
     * offset 2 as edges, then color4 as the face inset 3.
     */
    public void drawPanel(Graphics g, int bottom, int h, int color1, int color2, int color3, int color4) {
        g.setClip(0, 0, 176, 208);
        g.setColor(color1);
        g.fillRect(0, bottom - h, 176, h);
        g.setColor(color2);
        g.fillRect(4, bottom - h + 4, 171, h - 5);
        g.setColor(color3);
        g.fillRect(2, bottom - h + 2, 171, h - 5);
        g.setColor(color4);
        g.fillRect(3, bottom - h + 3, 169, h - 7);
    }

    private void drawDialog(Graphics g) {
        g.setColor(0xffffff);
        g.setFont(this.font);
        g.setClip(10, 18, 166, 166);
        if (pauseKind == 0) {
            // pauseKind 0 scrolls the lines up one pixel per timer tick.
            drawTextLines(g, 20, 190, font, dialogLines, 11, 20 - timer, 20);
        } else {
            drawContinuePrompt(g);
        }
    }

    private void drawContinuePrompt(Graphics g) {
        int x = 23;
        int y = 15;
        if (this.timer > 120) {
            g.drawImage(images[139], x, y, 0);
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
            g.drawString("继续......", (176 - font2.stringWidth("继续......")) / 2, 170, Graphics.TOP | Graphics.HCENTER);
        }

    }

    private void drawCredits(Graphics g) {
        drawFloor(g);
        g.setColor(0xffffff);
        g.setFont(this.smallFont);
        drawTextLines(g, 170, 196, smallFont, dialogLines, 8, 170 - (smallFont.getHeight() + 1) * this.dialogCount * 2, 20);
    }

    private void drawFloor(Graphics g) {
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

    private void drawTitleFrame(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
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

    private void drawPauseScreen(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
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
            g.setClip(0, 0, 176, 208);
            g.drawString("略过: *", 14, 208 - this.font2.getHeight()-6,0);
        }
    }

}
