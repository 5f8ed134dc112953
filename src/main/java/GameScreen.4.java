import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

public class GameScreen extends FullCanvas
        implements Runnable {
    public String message;
    public int[] collectedItems;
    public int bonus;
    public boolean flagD;
    public int mode;
    public int[] counters;
    public int[] effectTimers;
    public int activeIndex;
    public int itemIndex;
    public int frameDelay2;
    public int maxHp;
    public int collectIndex;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public Sprite player;
    public Sprite[] enemies;
    public Sprite[] bullets;
    public Sprite[] effects;
    public int flashTimer;
    public boolean flagE;
    public int enemySpeed;
    public int copyIndex;
    public int dirX;
    public int dirY;
    public int specialTimer;
    public int criticalChance;
    public byte[] saveData;
    public int frameDelay;
    public final short[] knockbackTable;
    public int counter;
    InputStream resourceStream;
    int streamPos;
    int keyCode;
    protected int selectedIndex;
    protected static final String[] levelNames = {"\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3"};

    /**
     * maxHp serves as the slot index over the five effects, and bouncePickup reads it, so it must
     * be set before that call.
     */
    private void animatePickups() {
        maxHp = 0;
        while (maxHp < 5) {
            if (effects[maxHp].active) {
                bouncePickup();
                // phase counts bounces; when it reaches 7 the pickup disappears and the scan stops
                // for this frame.
                if (effects[maxHp].phase >= 7) {
                    effects[maxHp].active = false;
                    return;
                }
                effects[maxHp].x += effects[maxHp].dx;
                effects[maxHp].y += effects[maxHp].dy;
            }
            ++maxHp;
        }
    }

    /**
     * Reflects off x 0, x 176 and y 208, counting each reflection in phase; runs before the move
     * so a pickup past an edge turns back.
     */
    private void bouncePickup() {
        if (effects[maxHp].x <= 0) {
            effects[maxHp].dx = 0 - effects[maxHp].dx;
            ++effects[maxHp].phase;
        }
        if (effects[maxHp].x >= 176) {
            effects[maxHp].dx = 0 - effects[maxHp].dx;
            ++effects[maxHp].phase;
        }
        if (effects[maxHp].y <= 0) {
            // While phase is below 2 a pickup reaching the top is sent downward at speed 2 without
            // counting a bounce; later it reflects and counts.
            if (effects[maxHp].phase < 2) {
                effects[maxHp].dy = 2;
            } else {
                effects[maxHp].dy = 0 - effects[maxHp].dy;
                ++effects[maxHp].phase;
            }
        }
        if (effects[maxHp].y >= 208) {
            effects[maxHp].dy = 0 - effects[maxHp].dy;
            ++effects[maxHp].phase;
        }
    }

    /**
     * Tests 40 bullets and then 24 enemies against the player. itemIndex and frameDelay2 are the
     * loop indices and stay set during the calls made inside.
     */
    private void checkCollisions() {
        itemIndex = 0;
        while (itemIndex < 40) {
            if (bullets[itemIndex].active && player.active) {
                // With flagC the player's box is a fixed 17 on each axis and the player takes no
                // damage; touching bullets are still removed.
                if (flagC) {
                    if (absDiff(bullets[itemIndex].x, player.x) <= bullets[itemIndex].hitW + 17 &&
                            absDiff(bullets[itemIndex].y, player.y) <= bullets[itemIndex].hitH + 17) {
                        // Kinds 4, 5, 7 and 10 are marked destroyed instead of being deactivated
                        // at once.
                        if (bullets[itemIndex].kind == 4 || bullets[itemIndex].kind == 5 || bullets[itemIndex].kind == 7 ||
                                bullets[itemIndex].kind == 10) {
                            bullets[itemIndex].destroyed = true;
                        } else {
                            bullets[itemIndex].active = false;
                        }
                    }
                } else if (absDiff(bullets[itemIndex].x, player.x) <= bullets[itemIndex].hitW + player.hitW &&
                        absDiff(bullets[itemIndex].y, player.y) <= bullets[itemIndex].hitH + player.hitH) {
                    if (bullets[itemIndex].kind == 4 || bullets[itemIndex].kind == 5 || bullets[itemIndex].kind == 7 ||
                            bullets[itemIndex].kind == 10) {
                        bullets[itemIndex].destroyed = true;
                    } else {
                        bullets[itemIndex].active = false;
                    }
                    // flagE blocks damage; handleFall sets it, so after one hit later hits deal
                    // nothing until flagE is cleared.
                    if (!flagE) {
                        // A nonzero saveData[2] adds 1 to each bullet's damage.
                        if (saveData[2] == 0) {
                            player.hp -= bullets[itemIndex].damage;
                        } else {
                            player.hp -= bullets[itemIndex].damage + 1;
                        }
                        // Must run before the destroyed check: a killing hit sets destroyed there
                        // and so skips the knockback.
                        handleFall();
                        if (!player.destroyed) {
                            player.knockedBack = true;
                            player.state = 0;
                            // Knockback takes half the offset from player to bullet, truncated
                            // toward zero: offset 7 gives 3, -7 gives -3.
                            player.stateTimer = ((bullets[itemIndex].x - player.x) / 2);
                            player.phaseTimer = ((bullets[itemIndex].y - player.y) / 2);
                        }
                    }
                }
            }
            ++itemIndex;
        }
        frameDelay2 = 0;
        while (frameDelay2 < 24) {
            // Only enemies passing both type checks can be touched, and a destroyed one is
            // skipped; the enemy loses player.damage, kept in criticalChance.
            if (enemies[frameDelay2].active && player.active && !isFlyingType() &&
                    isFlyingEnemy(enemies[frameDelay2].enemyType)) {
                if (flagC) {
                    if (absDiff(enemies[frameDelay2].x, player.x) <= enemies[frameDelay2].hitW + 17 &&
                            absDiff(enemies[frameDelay2].y, player.y) <= enemies[frameDelay2].hitH + 17 &&
                            !enemies[frameDelay2].destroyed) {
                        criticalChance = player.damage;
                        enemies[frameDelay2].hp -= criticalChance;
                        // frameDelay2 still holds this enemy's index while onEnemyKilled runs.
                        onEnemyKilled();
                    }
                } else {
                    if (absDiff(enemies[frameDelay2].x, player.x) <= enemies[frameDelay2].hitW + player.hitW &&
                            absDiff(enemies[frameDelay2].y, player.y) <= enemies[frameDelay2].hitH + player.hitH &&
                            !enemies[frameDelay2].destroyed) {
                        criticalChance = player.damage;
                        enemies[frameDelay2].hp -= criticalChance;
                        onEnemyKilled();
                        if (!flagE) {
                            // Contact costs the enemy's full damage; the saveData[2] extra applies
                            // only to bullets.
                            player.hp -= enemies[frameDelay2].damage;
                            handleFall();
                        }
                    }
                }
            }
            ++frameDelay2;
        }
    }

    /**
     * Applies the effects of a hit: restarts flashTimer and sets flagE. Death needs hp below zero,
     * so hp 0 still survives.
     */
    private void handleFall() {
        if (player.destroyed) {
            return;
        }
        flashTimer = 0;
        flagE = true;
        // Death plays track 6, records score and progress and spawns ten effects; destroyed makes
        // later calls return at once.
        if (player.hp < 0) {
            playTrack(6);
            player.phase = 0;
            player.destroyed = true;
            insertScore();
            saveProgress(1);
            spawnPlayerEffect(8, 8, 1, 3);
            spawnPlayerEffect(-3, -6, 1, 4);
            spawnPlayerEffect(7, -12, 3, 4);
            spawnPlayerEffect(-9, 5, 4, 3);
            spawnPlayerEffect(5, -13, 5, 4);
            spawnPlayerEffect(-5, -15, 6, 3);
            spawnPlayerEffect(10, 13, 6, 4);
            spawnPlayerEffect(-15, 15, 7, 4);
            spawnPlayerEffect(2, 2, 8, 3);
            spawnPlayerEffect(-2, -1, 9, 4);
        } else if (player.kind > 0) {
            --player.kind;
        }
    }

    private void collectPickups() {
        if (!player.active) {
            return;
        }
        maxHp = 0;
        while (maxHp < 5) {
            // Pickups get a margin of 4 beyond the summed hit sizes.
            if (effects[maxHp].active &&
                    absDiff(effects[maxHp].x, player.x) <= effects[maxHp].hitW + player.hitW + 4 &&
                    absDiff(effects[maxHp].y, player.y) <= effects[maxHp].hitH + player.hitH + 4 && player.active) {
                effects[maxHp].active = false;
                // At kind 8 a type-1 pickup is still removed but gives nothing.
                if (effects[maxHp].itemType == 1 && player.kind < 8) {
                    player.score += 100;
                    player.pickedUp = true;
                    player.animTimer = 0;
                    ++player.kind;
                    flagA = true;
                } else if (effects[maxHp].itemType == 2) {
                    player.score += 100;
                    player.pickedUp = true;
                    player.animTimer = 0;
                    // Healing adds 8 but never goes past 19: hp 10 becomes 18, hp 12 becomes 19.
                    if (player.hp >= 11) {
                        player.hp = 19;
                    } else {
                        player.hp += 8;
                    }
                    flagB = true;
                } else if (effects[maxHp].itemType >= 3 && effects[maxHp].itemType <= 5) {
                    player.score += 200;
                    collectIndex = 0;
                    // Items 3..5 fill the first empty slot of five. When all are full the score is
                    // still added but nothing is stored and bonus is unchanged.
                    while (collectIndex < 5) {
                        if (collectedItems[collectIndex] == 0) {
                            ++bonus;
                            collectedItems[collectIndex] = effects[maxHp].itemType;
                            // Returning ends the scan, so another pickup touched in the same frame
                            // waits for the next call.
                            return;
                        }
                        ++collectIndex;
                    }
                }
            }
            ++maxHp;
        }
    }

    private void spawnPattern(int pattern, short shape) {
        effectTimers[0] = 0;
        // effectTimers[0] becomes the first free bullet slot of 40; effectTimers[k] is the slot of
        // the k-th bullet in a burst, and enemySpeed ends as the burst size, which the second
        // switch uses to configure every bullet. If no slot is free, nothing is spawned.
        while (effectTimers[0] < 40) {
            if (!bullets[effectTimers[0]].active) {
                switch (shape) {
                    case 1:
                        if (pattern == 1) {
                            bullets[effectTimers[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 15);
                        } else {
                            bullets[effectTimers[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                        }
                        bullets[effectTimers[0]].dx = 0;
                        bullets[effectTimers[0]].dy = 1;
                        enemySpeed = 1;
                        // With pattern 0 this shape also clears the enemy's chasing flag.
                        if (pattern == 0) {
                            enemies[activeIndex].chasing = false;
                            break;
                        }
                        break;
                    case 2:
                        bullets[effectTimers[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                        bullets[effectTimers[0]].dx = -1;
                        bullets[effectTimers[0]].dy = ((mode == 1) ? 5 : 4);
                        enemySpeed = 1;
                        effectTimers[enemySpeed] = effectTimers[0] + 1;
                        // Extra bullets take only later free slots; if the pool runs out the burst
                        // is smaller and enemySpeed reports how many were placed. effectTimers
                        // must hold at least enemySpeed limit + 1 entries, six for shape 4.
                        while (effectTimers[enemySpeed] < 40 && enemySpeed < 2) {
                            if (!bullets[effectTimers[enemySpeed]].active) {
                                bullets[effectTimers[enemySpeed]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                                bullets[effectTimers[enemySpeed]].dx = 1;
                                bullets[effectTimers[enemySpeed]].dy = ((mode == 1) ? 5 : 4);
                                effectTimers[enemySpeed + 1] = effectTimers[enemySpeed] + 1;
                                ++enemySpeed;
                            }
                            ++effectTimers[enemySpeed];
                        }
                        break;
                    case 3:
                        bullets[effectTimers[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                        bullets[effectTimers[0]].dx = -1;
                        bullets[effectTimers[0]].dy = 4;
                        enemySpeed = 1;
                        effectTimers[enemySpeed] = effectTimers[0] + 1;
                        while (effectTimers[enemySpeed] < 40 && enemySpeed < 3) {
                            if (!bullets[effectTimers[enemySpeed]].active) {
                                bullets[effectTimers[enemySpeed]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                                if (enemySpeed == 1) {
                                    bullets[effectTimers[enemySpeed]].dx = 0;
                                    bullets[effectTimers[enemySpeed]].dy = 4;
                                } else if (enemySpeed == 2) {
                                    bullets[effectTimers[enemySpeed]].dx = 1;
                                    bullets[effectTimers[enemySpeed]].dy = 4;
                                }
                                effectTimers[enemySpeed + 1] = effectTimers[enemySpeed] + 1;
                                ++enemySpeed;
                            }
                            ++effectTimers[enemySpeed];
                        }
                        break;
                    case 4:
                        bullets[effectTimers[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                        bullets[effectTimers[0]].dx = -2;
                        bullets[effectTimers[0]].dy = 2;
                        enemySpeed = 1;
                        effectTimers[enemySpeed] = effectTimers[0] + 1;
                        while (effectTimers[enemySpeed] < 40 && enemySpeed < 5) {
                            if (!bullets[effectTimers[enemySpeed]].active) {
                                bullets[effectTimers[enemySpeed]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                                if (enemySpeed == 1) {
                                    bullets[effectTimers[enemySpeed]].dx = -1;
                                    bullets[effectTimers[enemySpeed]].dy = 2;
                                } else if (enemySpeed == 2) {
                                    bullets[effectTimers[enemySpeed]].dx = 0;
                                    bullets[effectTimers[enemySpeed]].dy = 2;
                                } else if (enemySpeed == 3) {
                                    bullets[effectTimers[enemySpeed]].dx = 1;
                                    bullets[effectTimers[enemySpeed]].dy = 2;
                                } else if (enemySpeed == 4) {
                                    bullets[effectTimers[enemySpeed]].dx = 2;
                                    bullets[effectTimers[enemySpeed]].dy = 2;
                                }
                                effectTimers[enemySpeed + 1] = effectTimers[enemySpeed] + 1;
                                ++enemySpeed;
                            }
                            ++effectTimers[enemySpeed];
                        }
                        break;
                    case 5:
                        enemySpeed = 0;
                        if (mode == 1) {
                            bullets[effectTimers[enemySpeed]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                        } else if (pattern == 27) {
                            bullets[effectTimers[enemySpeed]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 10);
                        } else {
                            bullets[effectTimers[enemySpeed]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y);
                        }
                        computeVelocity(player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5);
                        enemySpeed = 1;
                        break;
                    case 6:
                        enemies[activeIndex].chasing = false;
                        enemySpeed = 0;
                        bullets[effectTimers[enemySpeed]].setPosition(enemies[activeIndex].x - 10, enemies[activeIndex].y + 5);
                        computeVelocity(player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5);
                        enemySpeed = 1;
                        effectTimers[enemySpeed] = effectTimers[0] + 1;
                        while (effectTimers[enemySpeed] < 40 && enemySpeed < 2) {
                            if (!bullets[effectTimers[enemySpeed]].active) {
                                bullets[effectTimers[enemySpeed]].setPosition(enemies[activeIndex].x + 10, enemies[activeIndex].y + 5);
                                computeVelocity(player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5);
                                effectTimers[enemySpeed + 1] = effectTimers[enemySpeed] + 1;
                                ++enemySpeed;
                            }
                            ++effectTimers[enemySpeed];
                        }
                        break;
                    case 7:
                        // This shape positions no bullet; it only sets flagD and resets
                        // specialTimer.
                        flagD = true;
                        specialTimer = 0;
                        break;
                    case 10:
                        bullets[effectTimers[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 17);
                        bullets[effectTimers[0]].angle = 0;
                        steerPieceToward(player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 17, effectTimers[0]);
                        enemySpeed = 1;
                        break;
                    case 11:
                        enemySpeed = 0;
                        bullets[effectTimers[enemySpeed]].setPosition(enemies[activeIndex].x, (enemies[activeIndex].variant == 1) ? (enemies[activeIndex].y - 16) : (enemies[activeIndex].y - 29));
                        bullets[effectTimers[enemySpeed]].angle = 0;
                        aimBullet(player.x - enemies[activeIndex].x, (enemies[activeIndex].variant == 1) ? (player.y - enemies[activeIndex].y + 16) : (player.y - enemies[activeIndex].y + 29), effectTimers[0]);
                        enemySpeed = 1;
                        break;
                    case 12:
                        bullets[effectTimers[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y);
                        bullets[effectTimers[0]].angle = 0;
                        steerPieceToward(player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y, effectTimers[0]);
                        enemySpeed = 1;
                        break;
                    case 13:
                        enemySpeed = 0;
                        bullets[effectTimers[enemySpeed]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y);
                        // The enemy's linked field counts 0..9 here and picks the velocity pattern
                        // for each shot.
                        enemies[activeIndex].linked = (enemies[activeIndex].linked + 1) % 10;
                        setPatternVelocity(enemies[activeIndex].linked);
                        enemySpeed = 1;
                        break;
                    case 14:
                        bullets[effectTimers[0]].setPosition(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                        bullets[effectTimers[0]].angle = 0;
                        steerPieceToward(player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5, effectTimers[0]);
                        enemySpeed = 1;
                        break;
                    case 15:
                        // Shapes 15 and 16 start from fixed points at y 0 rather than at the
                        // enemy, and do not set enemySpeed.
                        bullets[effectTimers[0]].setPosition(45, 0);
                        bullets[effectTimers[0]].angle = 0;
                        aimBullet(player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y, effectTimers[0]);
                        break;
                    case 16:
                        bullets[effectTimers[0]].setPosition(131, 0);
                        bullets[effectTimers[0]].angle = 0;
                        aimBullet(player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y, effectTimers[0]);
                        break;
                    case 17:
                        // knockbackTable is indexed by frameDelay, which cycles 0..9, so the table
                        // needs at least ten entries; successive shots step through its x offsets.
                        bullets[effectTimers[0]].setPosition(enemies[activeIndex].x + knockbackTable[frameDelay],
                                enemies[activeIndex].y + 10);
                        bullets[effectTimers[0]].dx = 0;
                        bullets[effectTimers[0]].dy = 1;
                        ++frameDelay;
                        if (frameDelay > 9) {
                            frameDelay = 0;
                            break;
                        }
                        break;
                }
                // Sets damage, hit sizes and layer per pattern; patterns with no case here leave
                // those fields as the slot last had them.
                switch (pattern) {
                    case 0:
                        setFirstSpriteBounds(3, 6, 6, 6);
                        bullets[effectTimers[0]].kind = 0;
                        break;
                    case 1:
                        setFirstSpriteBounds(4, 6, 7, 5);
                        bullets[effectTimers[0]].kind = 1;
                        // Links the bullet and the enemy both ways: the bullet stores the enemy
                        // index and the enemy stores the bullet slot.
                        bullets[effectTimers[0]].linked = activeIndex;
                        enemies[activeIndex].linked = effectTimers[0];
                        break;
                    case 2:
                        copyIndex = 0;
                        while (copyIndex < enemySpeed) {
                            setSpriteBoundsCurrent(2, 3, 3, 1);
                            bullets[effectTimers[copyIndex]].kind = 2;
                            ++copyIndex;
                        }
                        break;
                    case 3:
                        setFirstSpriteBounds(2, 3, 3, 6);
                        bullets[effectTimers[0]].kind = 2;
                        break;
                    case 4:
                        copyIndex = 0;
                        while (copyIndex < enemySpeed) {
                            setSpriteBoundsCurrent(4, 5, 5, 2);
                            bullets[effectTimers[copyIndex]].kind = 3;
                            bullets[effectTimers[copyIndex]].animTimer = 0;
                            ++copyIndex;
                        }
                        break;
                    case 6:
                        // Pattern 6 configures bullets only when fired with shape 4.
                        if (shape != 4) {
                            break;
                        }
                        copyIndex = 0;
                        while (copyIndex < enemySpeed) {
                            setSpriteBoundsCurrent(4, 3, 3, 2);
                            bullets[effectTimers[copyIndex]].kind = 2;
                            ++copyIndex;
                        }
                        break;
                    case 7:
                    case 8:
                        setFirstSpriteBounds(2, 3, 3, 2);
                        bullets[effectTimers[0]].kind = 2;
                        break;
                    case 11:
                    case 17:
                        setFirstSpriteBounds(5, 3, 3, 2);
                        bullets[effectTimers[0]].kind = 4;
                        bullets[effectTimers[0]].animTimer = 0;
                        break;
                    case 12:
                        setFirstSpriteBounds(5, 10, 10, 2);
                        bullets[effectTimers[0]].kind = 5;
                        bullets[effectTimers[0]].animTimer = 0;
                        break;
                    case 13:
                        setFirstSpriteBounds(3, 3, 3, 7);
                        bullets[effectTimers[0]].kind = 2;
                        break;
                    case 14:
                    case 51:
                        copyIndex = 0;
                        while (copyIndex < enemySpeed) {
                            setSpriteBoundsCurrent(3, 3, 3, 2);
                            bullets[effectTimers[copyIndex]].kind = 2;
                            ++copyIndex;
                        }
                        break;
                    case 16:
                    case 25:
                    case 28:
                        setFirstSpriteBounds(4, 3, 3, 3);
                        bullets[effectTimers[0]].kind = 2;
                        break;
                    case 19:
                        setFirstSpriteBounds(4, 3, 3, 1);
                        bullets[effectTimers[0]].kind = 2;
                        break;
                    case 20:
                        setFirstSpriteBounds(3, 3, 3, 2);
                        bullets[effectTimers[0]].kind = 4;
                        bullets[effectTimers[0]].animTimer = 0;
                        break;
                    case 21:
                    case 23:
                    case 24:
                        setFirstSpriteBounds(5, 3, 3, 2);
                        bullets[effectTimers[0]].kind = 2;
                        break;
                    case 22:
                        setFirstSpriteBounds(5, 6, 6, 2);
                        bullets[effectTimers[0]].kind = 0;
                        break;
                    case 26:
                        setFirstSpriteBounds(8, 5, 5, 3);
                        bullets[effectTimers[0]].kind = 6;
                        bullets[effectTimers[0]].variant = 0;
                        bullets[effectTimers[0]].animTimer = 0;
                        break;
                    case 27:
                        // With shape 5, pattern 27 fires a plain kind-2 bullet; otherwise a kind-7
                        // bullet with damage 6 and a larger hit box.
                        if (shape == 5) {
                            setFirstSpriteBounds(2, 3, 3, 2);
                            bullets[effectTimers[0]].kind = 2;
                            break;
                        }
                        setFirstSpriteBounds(6, 8, 8, 2);
                        bullets[effectTimers[0]].kind = 7;
                        bullets[effectTimers[0]].animTimer = 0;
                        break;
                }
                return;
            }
            ++effectTimers[0];
        }
    }

    /**
     * Uses copyIndex as the burst position, so callers loop copyIndex from 0 below enemySpeed.
     */
    private void setSpriteBoundsCurrent(int damage, int hitW, int hitH, int layer) {
        bullets[effectTimers[copyIndex]].damage = damage;
        bullets[effectTimers[copyIndex]].hitW = hitW;
        bullets[effectTimers[copyIndex]].hitH = hitH;
        bullets[effectTimers[copyIndex]].layer = layer;
    }

    /**
     * Always configures the first bullet of the burst.
     */
    private void setFirstSpriteBounds(int damage, int hitW, int hitH, int layer) {
        bullets[effectTimers[0]].damage = damage;
        bullets[effectTimers[0]].hitW = hitW;
        bullets[effectTimers[0]].hitH = hitH;
        bullets[effectTimers[0]].layer = layer;
    }

    /**
     * Sets the velocity of the bullet in slot effectTimers[enemySpeed], so callers set enemySpeed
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
            bullets[effectTimers[enemySpeed]].dx = 0;
            bullets[effectTimers[enemySpeed]].dy = 3;
        } else if (3 * dy >= 5 * dx) {
            bullets[effectTimers[enemySpeed]].dx = 1;
            bullets[effectTimers[enemySpeed]].dy = 3;
        } else if (5 * dy >= 3 * dx) {
            bullets[effectTimers[enemySpeed]].dx = 2;
            bullets[effectTimers[enemySpeed]].dy = 2;
        } else if (6 * dy >= dx) {
            bullets[effectTimers[enemySpeed]].dx = 3;
            bullets[effectTimers[enemySpeed]].dy = 1;
        } else {
            bullets[effectTimers[enemySpeed]].dx = 3;
            bullets[effectTimers[enemySpeed]].dy = 0;
        }
        bullets[effectTimers[enemySpeed]].dx *= dirX;
        bullets[effectTimers[enemySpeed]].dy *= dirY;
    }

    // Turns the bullet one of twelve direction steps toward the target and sets its velocity.
    private void steerPieceToward(int dx, int dy, int index) {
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
            bullets[index].facing = 0;
        } else if (dy >= dx) {
            bullets[index].facing = 11;
        } else if (5 * dy >= dx) {
            bullets[index].facing = 10;
        } else {
            bullets[index].facing = 9;
        }
        // Mirrors across the vertical axis so steps 0..3 cover down to left; (12 - 0) % 12 keeps
        // straight down at 0.
        if (dirX == -1) {
            bullets[index].facing = (12 - bullets[index].facing) % 12;
        }
        // Mirrors across the horizontal axis: (18 - f) % 12 maps 0 to 6 (up), keeps 3 and 9, and
        // maps 10 to 8.
        if (dirY == -1) {
            bullets[index].facing = (12 - bullets[index].facing + 6) % 12;
        }
        // The stored angle moves one step per call toward facing, taking the shorter way round;
        // when the target is exactly opposite it steps by 11, that is backwards. Afterwards facing
        // equals the new angle, so the velocity below follows the turned heading, not the target.
        // Example: angle 0 and target 10 gives angle 11, and the next call gives 10.
        if (bullets[index].angle != bullets[index].facing) {
            if (bullets[index].angle < 6) {
                if ((bullets[index].angle + 6) % 12 > bullets[index].facing &&
                        bullets[index].angle < bullets[index].facing) {
                    bullets[index].facing = (bullets[index].angle + 1) % 12;
                    bullets[index].angle = bullets[index].facing;
                } else {
                    bullets[index].facing = (bullets[index].angle + 11) % 12;
                    bullets[index].angle = bullets[index].facing;
                }
            } else if ((bullets[index].angle + 6) % 12 <= bullets[index].facing &&
                    bullets[index].angle >= bullets[index].facing) {
                bullets[index].facing = (bullets[index].angle + 11) % 12;
                bullets[index].angle = bullets[index].facing;
            } else {
                bullets[index].facing = (bullets[index].angle + 1) % 12;
                bullets[index].angle = bullets[index].facing;
            }
        }
        // Each step gives a speed of about 3 per frame; 0 is down, 3 left, 6 up, 9 right.
        switch (bullets[index].facing) {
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
}
