import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Full-screen game canvas. Bullets are a pool of 40 checked against 25 bullets2 entries, and
 * updatePlayerActor advances enemies[activeIndex] through its animation table.
 */
public class GameScreen extends FullCanvas implements Runnable {
    public String[] dialogLines;
    public int[] collectedItems;
    public int bonus;
    public int mode;
    public boolean dialogOpen;
    /**
     * Indexes into bullets; setPatternVelocity uses shotSlots[shotIndex].
     */
    public int[] shotSlots;
    public int spriteIndex;
    public int activeIndex;
    public int bonusLevel;
    public Actor player;
    public Actor[] enemies;
    public Actor[] bullets2;
    public Actor[] bullets;
    public Actor[] effects;
    public boolean dead;
    public int shotIndex;
    public int dirX;
    public int dirY;
    public boolean actionLocked;
    public boolean altMode;
    public boolean scrolling;
    public byte[] saveData;
    public short frameIndex;
    public short frameDuration;
    public short frameSound;
    public short frameType;
    public short frameLoopEnd;
    /**
     * Static, so every instance shares it; each index matches its sound file number.
     */
    public static Player[] audioPlayers = new Player[7];
    public int counter;
    protected final Font font;
    int tickCounter;
    protected RecordStore recordStore;
    protected int timer1;
    protected int timer2;
    public int[] highScores;
    protected static final String[] levelNames = {"\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3"};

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

        bullets[index].velocityX *= dirX;
        bullets[index].velocityY *= dirY;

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
        // prevDirection, and -1 otherwise. A target exactly opposite always turns -1. E.g. prev 1
        // and target 3 give 2; prev 6 and target 0 give 7. Because prevDirection is updated here,
        // a target equal to it leaves the bullet's heading as it is.
        if (bullets[index].prevDirection != bullets[index].direction) {
            if (bullets[index].prevDirection < 4) {
                if ((bullets[index].prevDirection + 4) % 8 > bullets[index].direction && bullets[index].prevDirection < bullets[index].direction) {
                    bullets[index].direction = (bullets[index].prevDirection + 1) % 8;
                    bullets[index].prevDirection = bullets[index].direction;
                } else {
                    bullets[index].direction = (bullets[index].prevDirection + 7) % 8;
                    bullets[index].prevDirection = bullets[index].direction;
                }
            } else if ((bullets[index].prevDirection + 4) % 8 <= bullets[index].direction && bullets[index].prevDirection >= bullets[index].direction) {
                bullets[index].direction = (bullets[index].prevDirection + 7) % 8;
                bullets[index].prevDirection = bullets[index].direction;
            } else {
                bullets[index].direction = (bullets[index].prevDirection + 1) % 8;
                bullets[index].prevDirection = bullets[index].direction;
            }
        }

        // Direction 0 is +y and the numbers rise toward -x. Axis moves are 3, and diagonals are 2
        // on each axis.
        switch (bullets[index].direction) {
            case 0:
                bullets[index].velocityX = 0;
                bullets[index].velocityY = 3;
                break;
            case 1:
                bullets[index].velocityX = -2;
                bullets[index].velocityY = 2;
                break;
            case 2:
                bullets[index].velocityX = -3;
                bullets[index].velocityY = 0;
                break;
            case 3:
                bullets[index].velocityX = -2;
                bullets[index].velocityY = -2;
                break;
            case 4:
                bullets[index].velocityX = 0;
                bullets[index].velocityY = -3;
                break;
            case 5:
                bullets[index].velocityX = 2;
                bullets[index].velocityY = -2;
                break;
            case 6:
                bullets[index].velocityX = 3;
                bullets[index].velocityY = 0;
                break;
            case 7:
                bullets[index].velocityX = 2;
                bullets[index].velocityY = 2;
        }
    }

    /**
     * Sets the velocity of the bullet named by shotSlots[shotIndex]. Patterns 0 to 5 sweep x from
     * -6 to 6 and patterns 6 to 9 sweep back, all with positive y. Any other value leaves the
     * velocity as it was.
     */
    private void setPatternVelocity(int pattern) {
        switch (pattern) {
            case 0:
                bullets[shotSlots[shotIndex]].velocityX = -6;
                bullets[shotSlots[shotIndex]].velocityY = 6;
                break;
            case 1:
            case 9:
                bullets[shotSlots[shotIndex]].velocityX = -3;
                bullets[shotSlots[shotIndex]].velocityY = 8;
                break;
            case 2:
            case 8:
                bullets[shotSlots[shotIndex]].velocityX = -1;
                bullets[shotSlots[shotIndex]].velocityY = 9;
                break;
            case 3:
            case 7:
                bullets[shotSlots[shotIndex]].velocityX = 1;
                bullets[shotSlots[shotIndex]].velocityY = 9;
                break;
            case 4:
            case 6:
                bullets[shotSlots[shotIndex]].velocityX = 3;
                bullets[shotSlots[shotIndex]].velocityY = 8;
                break;
            case 5:
                bullets[shotSlots[shotIndex]].velocityX = 6;
                bullets[shotSlots[shotIndex]].velocityY = 6;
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
            if (bullets[spriteIndex].hit && scrolling) {
                bullets[spriteIndex].y++;
            }

            if (bullets[spriteIndex].kind == 4) {
                if (bullets[spriteIndex].hit) {
                    continue;
                }

                // Kind 4 collides with a 2-pixel margin on each axis; kinds 5 and 7 use none. The
                // loop keeps going after a hit, so one bullet can clear several bullets2 entries
                // in the same update. Nothing collides while the player is inactive.
                for (int i = 0; i < 25; i++) {
                    if (bullets2[i].active && player.active
                            && absDiff(bullets[spriteIndex].x, bullets2[i].x) <= bullets[spriteIndex].halfWidth + bullets2[i].halfWidth + 2
                            && absDiff(bullets[spriteIndex].y, bullets2[i].y) <= bullets[spriteIndex].halfHeight + bullets2[i].halfHeight + 2) {
                        bullets[spriteIndex].hit = true;
                        bullets2[i].active = false;
                    }
                }

                bullets[spriteIndex].timer++;
                // Re-aiming happens at timer 5, 10, ..., 55, which gives eleven corrections.
                if (bullets[spriteIndex].timer % 5 == 0 && bullets[spriteIndex].timer < 60 && player.active) {
                    steerPieceToward(player.x - bullets[spriteIndex].x, player.y - bullets[spriteIndex].y, spriteIndex);
                }
            } else if (bullets[spriteIndex].kind == 5) {
                if (bullets[spriteIndex].hit) {
                    continue;
                }

                for (int i = 0; i < 25; i++) {
                    if (bullets2[i].active && player.active
                            && absDiff(bullets[spriteIndex].x, bullets2[i].x) <= bullets[spriteIndex].halfWidth + bullets2[i].halfWidth
                            && absDiff(bullets[spriteIndex].y, bullets2[i].y) <= bullets[spriteIndex].halfHeight + bullets2[i].halfHeight) {
                        bullets[spriteIndex].hit = true;
                        bullets2[i].active = false;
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
                    bullets[spriteIndex].halfWidth = 7;
                    bullets[spriteIndex].halfHeight = 7;
                    bullets[spriteIndex].animFrame = 2;
                } else if (bullets[spriteIndex].timer < 28) {
                    bullets[spriteIndex].halfWidth = 9;
                    bullets[spriteIndex].halfHeight = 9;
                    bullets[spriteIndex].animFrame = 3;
                } else if (bullets[spriteIndex].timer < 35) {
                    bullets[spriteIndex].halfWidth = 14;
                    bullets[spriteIndex].halfHeight = 14;
                    bullets[spriteIndex].animFrame = 4;
                } else if (bullets[spriteIndex].timer < 40) {
                    bullets[spriteIndex].halfWidth = 12;
                    bullets[spriteIndex].halfHeight = 12;
                    bullets[spriteIndex].animFrame = 5;
                } else if (bullets[spriteIndex].timer < 43) {
                    bullets[spriteIndex].halfWidth = 9;
                    bullets[spriteIndex].halfHeight = 9;
                    bullets[spriteIndex].animFrame = 6;
                } else if (bullets[spriteIndex].timer < 46) {
                    bullets[spriteIndex].animFrame = 7;
                } else {
                    bullets[spriteIndex].active = false;
                }
                bullets[spriteIndex].timer++;
            } else if (bullets[spriteIndex].kind == 7) {
                if (bullets[spriteIndex].hit) {
                    continue;
                }

                for (int i = 0; i < 25; i++) {
                    if (bullets2[i].active && player.active
                            && absDiff(bullets[spriteIndex].x, bullets2[i].x) <= bullets[spriteIndex].halfWidth + bullets2[i].halfWidth
                            && absDiff(bullets[spriteIndex].y, bullets2[i].y) <= bullets[spriteIndex].halfHeight + bullets2[i].halfHeight) {
                        bullets[spriteIndex].hit = true;
                        bullets2[i].active = false;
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
            if (bullets[spriteIndex].y <= 208 && bullets[spriteIndex].x >= 0
                    && bullets[spriteIndex].x <= 176 && bullets[spriteIndex].y >= 0) {
                bullets[spriteIndex].x += bullets[spriteIndex].speed * bullets[spriteIndex].velocityX;
                bullets[spriteIndex].y += bullets[spriteIndex].speed * bullets[spriteIndex].velocityY;
            } else {
                bullets[spriteIndex].active = false;
            }
        }
    }

    private void updatePlayerActor() {
        // Rewinding to frame 2 or 3 with the tick at 0 keeps these frame ranges looping while the
        // flag or type holds, so the actor never reaches frameLoopEnd and is never deactivated
        // there.
        if (enemies[activeIndex].visible) {
            if (mode == 1) {
                if (actionLocked && enemies[activeIndex].frame > 9) {
                    enemies[activeIndex].frame = 2;
                    enemies[activeIndex].frameTick = 0;
                } else if (altMode && enemies[activeIndex].frame > 12) {
                    enemies[activeIndex].frame = 3;
                    enemies[activeIndex].frameTick = 0;
                }
            } else if (mode == 2) {
                if (enemies[activeIndex].typeId == 16) {
                    if (enemies[activeIndex].frame > 6) {
                        enemies[activeIndex].frame = 2;
                        enemies[activeIndex].frameTick = 0;
                    }
                } else if (enemies[activeIndex].typeId == 19) {
                    if (enemies[activeIndex].frame > 11) {
                        enemies[activeIndex].frame = 2;
                        enemies[activeIndex].frameTick = 0;
                    }
                } else if (enemies[activeIndex].frame > 3) {
                    enemies[activeIndex].frame = 2;
                    enemies[activeIndex].frameTick = 0;
                }
            } else if (mode == 3) {
                if (actionLocked && enemies[activeIndex].frame > 11) {
                    enemies[activeIndex].frame = 2;
                    enemies[activeIndex].frameTick = 0;
                } else if (altMode && enemies[activeIndex].frame > 5) {
                    enemies[activeIndex].frame = 2;
                    enemies[activeIndex].frameTick = 0;
                }
            }
        }

        // each level has its own animation table
        switch (mode) {
            case 1:
                // Row layout: entry [2] is the last frame number and [3] is the frame type. Frame
                // f keeps its move code, duration and pattern at f*3+2, f*3+3 and f*3+4, so frame
                // 0 would read [2] and [3] as its move code and duration. A mode other than 1, 2
                // or 3 leaves these fields as the previous call set them.
                frameIndex = (short) ActorFrames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 2];
                frameDuration = (short) ActorFrames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 3];
                frameSound = (short) ActorFrames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 4];
                frameType = (short) ActorFrames.frames[enemies[activeIndex].kind][3];
                frameLoopEnd = (short) ActorFrames.frames[enemies[activeIndex].kind][2];
                break;
            case 2:
                frameIndex = (short) EnemyFrames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 2];
                frameDuration = (short) EnemyFrames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 3];
                frameSound = (short) EnemyFrames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 4];
                frameType = (short) EnemyFrames.frames[enemies[activeIndex].kind][3];
                frameLoopEnd = (short) EnemyFrames.frames[enemies[activeIndex].kind][2];
                break;
            case 3:
                frameIndex = (short) BossFrames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 2];
                frameDuration = (short) BossFrames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 3];
                frameSound = (short) BossFrames.frames[enemies[activeIndex].kind][enemies[activeIndex].frame * 3 + 4];
                frameType = (short) BossFrames.frames[enemies[activeIndex].kind][3];
                frameLoopEnd = (short) BossFrames.frames[enemies[activeIndex].kind][2];
                break;
        }

        // Each frame lasts frameDuration + 1 updates: the tick is set to -1 and then incremented
        // to 0, so a duration of 3 runs ticks 0, 1, 2 and 3. The pattern fires before the
        // last-frame check, so the final frame still spawns its pattern.
        if (enemies[activeIndex].frameTick == frameDuration) {
            if (frameSound != 0) {
                spawnPattern(frameType, frameSound);
            }

            if (enemies[activeIndex].frame == frameLoopEnd) {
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
                if (frameIndex != 38 || enemies[activeIndex].frameTick == 0) {
                    enemies[activeIndex].flipped = false;
                } else {
                    enemies[activeIndex].flipped = true;
                }
                break;
            case 0:
                if (frameIndex == 27) {
                    enemies[activeIndex].flipped = true;
                } else {
                    enemies[activeIndex].flipped = false;
                }
                break;
            case 1:
                // Returning here means the drop of 5 replaces both the correction below and the
                // move-code step for this update.
                if (frameIndex == 26) {
                    enemies[activeIndex].y += 5;
                    return;
                }
                break;
            case 12:
                if (frameIndex == 30) {
                    enemies[activeIndex].animFrame = 1;
                } else if (frameIndex == 31) {
                    enemies[activeIndex].animFrame = 2;
                } else if (frameIndex == 32) {
                    enemies[activeIndex].animFrame = 3;
                }
                break;
            case 23:
            case 51:
                if (frameIndex == 11) {
                    enemies[activeIndex].animFrame = 0;
                } else if (frameIndex == 33) {
                    enemies[activeIndex].animFrame = 1;
                } else {
                    enemies[activeIndex].animFrame = 2;
                }
                break;
            case 24:
                switch (frameIndex) {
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

        // Move codes 0 to 8 and 27 all add one to y. While actionLocked, altMode or dead is set,
        // this cancels that step and leaves only the speed-based part.
        if ((actionLocked || altMode || dead) && (frameIndex <= 8 || frameIndex == 27)) {
            enemies[activeIndex].y--;
        }

        // Move codes not listed leave the position unchanged.
        switch (frameIndex) {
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
        InputStream stream;

        try {
            // Loads /sound/0.mid to /sound/6.mid into the slot of the same number. Any exception
            // ends the loop, so players after the failing one stay null.
            for (int i = 0; i < 7; i++) {
                stream = this.getClass().getResourceAsStream(
                        new StringBuffer().append("/sound/").append(i).append(".mid").toString());

                audioPlayers[i] = Manager.createPlayer(stream, "audio/midi");
                audioPlayers[i].realize();

                Object control = null;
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
            byte[] headerRecord = new byte[20];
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
                recordStore.addRecord(headerRecord, 0, headerRecord.length);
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
                // player.power and so starts at 19.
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
                // 4-byte ints is kind, energy, five collected items, bonus, bonusLevel, power.
                byte[] record = recordStore.getRecord(slot + 1);

                player.kind = readInt(record, 0);
                player.energy = readInt(record, 4);
                collectedItems[0] = readInt(record, 8);
                collectedItems[1] = readInt(record, 12);
                collectedItems[2] = readInt(record, 16);
                collectedItems[3] = readInt(record, 20);
                collectedItems[4] = readInt(record, 24);
                bonus = readInt(record, 28);
                bonusLevel = readInt(record, 32);
                player.power = readInt(record, 36);
                player.energy = 0;
            }

            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }
}
