import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Game canvas that runs on its own thread. The loops below index fixed pools: 24 enemies, 40
 * bullets, 25 player shots in bullets2 and 5 effects. An inactive entry is a free slot.
 */
public class GameScreen extends FullCanvas implements Runnable
{
  public String text;
  public int state;
  public int tickCount;
  public int[] bonusValues;
  public int score;
  public boolean chargeHeld;
  public int bonus;
  public int effectTimer;
  public int flashTimer2;
  public boolean crashing;
  public int burnTimer;
  public boolean bombing;
  public boolean bossSpawned;
  public boolean gameOver;
  public int aimLevel;
  public int enemyIndex2;
  public int[] shotSlots;
  public int[] effectTimers;
  public int activeIndex;
  public int eventIndex;
  public int itemIndex;
  public int frameDelay2;
  public int hitBullet;
  public int attackSpeed;
  public int bonusLevel;
  public int drawOffset;
  public int counter;
  public int maxCombo;
  public boolean flagC;
  public Actor player;
  public Actor[] enemies;
  public Actor[] bullets2;
  public Actor[] bullets;
  public Actor[] effects;
  public int attackKind;
  public boolean dead;
  public boolean flagE;
  public int attackTimer;
  public int gemCount;
  public boolean actionLocked;
  public boolean altMode;
  public int enemyIndex;
  public int baseX;
  public int baseY;
  public boolean flagF;
  public int criticalChance;
  public int slotDepth;
  public byte[] saveData;
  public static Player[] soundPlayers = new Player[7];
  public int stepCount;
  int coordY;
  private Dragon dragon;
  int frame;
  static final byte FIRE = -5;
  protected int menuIndex2;
  protected int frameTimer;
  protected int menuScroll;
  protected static final String[] menuLabels = {"菜单", "声音 关"};
  private int dialogCount;
  private int frameOffset;
  Image backImage;
  int animFrame3;
  int blinkFrame;

  /**
   * Spends the bonus at bonusLevel. Needs at least one bonus and maxCombo above 4. Resetting
   * maxCombo to 0 at the end makes the next use wait until it climbs past 4 again.
   */
  private void removeSelectedSlot()
  {
    if (bonus == 0) {
      return;
    }
    if (maxCombo <= 4) {
      return;
    }
    // Kinds 3 and 4 start a crash or a bomb only when neither is running and gameOver and flagF
    // are clear. When blocked, the method returns before removing anything, so the bonus is kept.
    if (bonusValues[bonusLevel] == 3)
    {
      if (gameOver) {
        return;
      }
      if (crashing) {
        return;
      }
      if (flagF) {
        return;
      }
      if (bombing) {
        return;
      }
      flashTimer2 = 0;
      crashing = true;
    }
    else if (bonusValues[bonusLevel] == 4)
    {
      if (gameOver) {
        return;
      }
      if (crashing) {
        return;
      }
      if (flagF) {
        return;
      }
      if (bombing) {
        return;
      }
      burnTimer = 0;
      bombing = true;
    }
    else if (bonusValues[bonusLevel] == 5)
    {
      // Kind 5 is kept rather than spent while flagC is still set.
      if (flagC) {
        return;
      }
      flagC = true;
      effectTimer = 0;
    }
    if (bonus == bonusLevel + 1)
    {
      bonusValues[bonusLevel] = 0;
      bonus -= 1;
    }
    else
    {
      // Later bonuses shift down over the used one and the freed tail slot is cleared; attackSpeed
      // is only a scratch index here. Example: [3,4,5] with bonusLevel 0 becomes [4,5,0], and
      // bonus drops from 3 to 2.
      attackSpeed = bonusLevel;
      while (attackSpeed < bonus - 1)
      {
        bonusValues[attackSpeed] = bonusValues[(attackSpeed + 1)];
        attackSpeed += 1;
      }
      bonusValues[attackSpeed] = 0;
      bonus -= 1;
    }
    // Keeps the cursor inside the list. With bonus 2 and bonusLevel 1, spending the last entry
    // leaves bonus 1 and moves the cursor back to 0.
    if ((bonusLevel == bonus) && (bonusLevel != 0)) {
      bonusLevel -= 1;
    }
    maxCombo = 0;
  }

  /**
   * score acts as a refire delay: it must pass 4 and is zeroed when a volley fires. pattern % 3
   * picks shot size and damage, and pattern / 3 picks the count: 0 gives one shot, 1 gives three,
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
    if (gameOver) {
      return;
    }
    if (bombing) {
      return;
    }
    if (player.hit) {
      return;
    }
    if (score <= 4) {
      return;
    }
    // shotSlots[d] holds the bullet index chosen for the d-th shot, and each search starts one
    // past the previous shot's index. Depth reaches 4 and writes index 5, so shotSlots needs at
    // least six entries.
    shotSlots[0] = 0;
    while (shotSlots[0] < 25)
    {
      if (!bullets2[shotSlots[0]].active)
      {
        // In state 2, and whenever no bullet is free, score is left unchanged.
        if (state == 2) {
          return;
        }
        slotDepth = 0;
        score = 0;
        if (player.pattern % 3 == 0) {
          placeShot(2, 3, 3);
        } else if (player.pattern % 3 == 1) {
          placeShot(4, 5, 4);
        } else if (player.pattern % 3 == 2) {
          placeShot(6, 7, 5);
        }
        slotDepth = 1;
        if (player.pattern / 3 == 0) {
          return;
        }
        shotSlots[slotDepth] = (shotSlots[0] + 1);
        while (shotSlots[slotDepth] < 25)
        {
          if (!bullets2[shotSlots[slotDepth]].active)
          {
            // Side shots are one smaller in height than the centre shot but deal the same damage.
            if (player.pattern % 3 == 0) {
              placeShot(2, 2, 3);
            } else if (player.pattern % 3 == 1) {
              placeShot(4, 4, 4);
            } else if (player.pattern % 3 == 2) {
              placeShot(6, 6, 5);
            }
            shotSlots[(slotDepth + 1)] = (shotSlots[slotDepth] + 1);
            slotDepth += 1;
            if ((player.pattern / 3 == 1) && (slotDepth == 3)) {
              return;
            }
            if ((player.pattern / 3 == 2) && (slotDepth == 5)) {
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
    // The stored pattern is reduced to 0..2, dropping the count part.
    bullets2[shotSlots[slotDepth]].pattern = (player.pattern % 3);
    bullets2[shotSlots[slotDepth]].slot = slotDepth;

    bullets2[shotSlots[slotDepth]].hitW = hitW;
    bullets2[shotSlots[slotDepth]].hitH = hitH;
    bullets2[shotSlots[slotDepth]].damage = damage;
    switch (slotDepth)
    {

    case 0:         bullets2[shotSlots[slotDepth]].place(player.x, player.y - 6 - 7);
      bullets2[shotSlots[slotDepth]].dx = 0;
      bullets2[shotSlots[slotDepth]].dy = -14;

      break;
    case 1:
      bullets2[shotSlots[slotDepth]].place(player.x - 1, player.y - 6 - 7 + 1);
      bullets2[shotSlots[slotDepth]].dx = -2;
      bullets2[shotSlots[slotDepth]].dy = -12;

      break;
    case 2:
      bullets2[shotSlots[slotDepth]].place(player.x + 1, player.y - 6 - 7 + 1);
      bullets2[shotSlots[slotDepth]].dx = 2;
      bullets2[shotSlots[slotDepth]].dy = -12;

      break;
    case 3:
      bullets2[shotSlots[slotDepth]].place(player.x - 2, player.y - 6 - 7 + 2);
      bullets2[shotSlots[slotDepth]].dx = -4;
      bullets2[shotSlots[slotDepth]].dy = -10;

      break;
    case 4:
      bullets2[shotSlots[slotDepth]].place(player.x + 2, player.y - 6 - 7 + 2);
      bullets2[shotSlots[slotDepth]].dx = 4;
      bullets2[shotSlots[slotDepth]].dy = -10;
    }
  }

  private void moveShots()
  {
    enemyIndex2 = 0;
    while (enemyIndex2 < 25)
    {
      if (bullets2[enemyIndex2].active)
      {
        // Shots outside x 2..178 or y 2..228 are freed. The bounds test comes before the move, so
        // a shot that has just left the area survives one more step.
        if ((bullets2[enemyIndex2].y < 2) || (bullets2[enemyIndex2].x < 2) || 
          (bullets2[enemyIndex2].x > 178) || (bullets2[enemyIndex2].y > 228))
        {
          bullets2[enemyIndex2].active = false;
        } else {
          bullets2[enemyIndex2].x += bullets2[enemyIndex2].dx;
          bullets2[enemyIndex2].y += bullets2[enemyIndex2].dy;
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
      if ((enemies[activeIndex].active) && (!enemies[activeIndex].hit))
      {
        // Animation frames cycle through 0..15.
        enemies[activeIndex].frameNo = ((enemies[activeIndex].frameNo + 1) % 16);

        updatePlayerActor();
      }
      activeIndex += 1;
    }
  }

  /**
   * Two passes use the same reach bands: enemies in range lose 2 hp, then bullets in range are
   * cleared. frameDelay2 is the loop index that onEnemyKilled and isFlyingType read.
   */
  private void checkCollisions2()
  {
    frameDelay2 = 0;
    while (frameDelay2 < 24)
    {
      if ((enemies[frameDelay2].active) && 
        (!enemies[frameDelay2].hit) && (player.active) && 
        (!isFlyingType()))
      {
        // Levels above 15 fold into the widest band: multiples of 3 become 15, then odd ones
        // become 13. For example, 21 goes to 15 and 19 goes to 13.
        attackKind = aimLevel;
        if (attackKind > 15)
        {
          if (attackKind % 3 == 0) {
            attackKind = 15;
          }
        }
        if (attackKind > 15)
        {
          if (attackKind % 2 == 1) {
            attackKind = 13;
          }
        }
        if (attackKind > 15)
        {
          if (attackKind % 2 == 2) {
            attackKind = 14;
          }
        }
        criticalChance = 2;
        // each reach falls through to the shorter ones until one hits
        switch (attackKind)
        {
        case 13:
        case 14:
        case 15:
          // Widest reach: a box centred 99 px above the player, 30 + hitW to each side. A hit
          // breaks out, so an enemy loses 2 hp at most once per call.
          if ((absDiff(player.x, enemies[frameDelay2].x) <= 30 + enemies[frameDelay2].hitW) && 
            (absDiff(player.y - 15 - 84, enemies[frameDelay2].y) <= 9 + enemies[frameDelay2].hitH))
          {
           enemies[frameDelay2].hp -= criticalChance;
            onEnemyKilled();

            break;
          }

        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
          if ((absDiff(player.x, enemies[frameDelay2].x) <= 25 + enemies[frameDelay2].hitW) && 
            (absDiff(player.y - 15 - 60, enemies[frameDelay2].y) <= 8 + enemies[frameDelay2].hitH))
          {
            enemies[frameDelay2].hp -= criticalChance;
            onEnemyKilled();

            break;
          }

        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          if ((absDiff(player.x, enemies[frameDelay2].x) <= 19 + enemies[frameDelay2].hitW) && 
            (absDiff(player.y - 15 - 30, enemies[frameDelay2].y) <= 7 + enemies[frameDelay2].hitH))
          {
            enemies[frameDelay2].hp -= criticalChance;
            onEnemyKilled();

            break;
          }

        case 0:
        case 1:
        case 2:
          if ((absDiff(player.x, enemies[frameDelay2].x) <= 13 + enemies[frameDelay2].hitW) && 
            (absDiff(player.y - 15 - 6, enemies[frameDelay2].y) <= 5 + enemies[frameDelay2].hitH))
          {
            enemies[frameDelay2].hp -= criticalChance;
            onEnemyKilled();
          }

        }
      }
      frameDelay2 += 1;
    }
    frameDelay2 = 0;
    while (frameDelay2 < 40)
    {
      // Bullets of pattern 6 are not affected by this attack.
      if ((bullets[frameDelay2].active) && (player.active) && (bullets[frameDelay2].pattern != 6))
      {
        attackKind = aimLevel;
        if (attackKind > 15)
        {
          if (attackKind % 3 == 0) {
            attackKind = 15;
          }
        }
        if (attackKind > 15)
        {
          if (attackKind % 2 == 1) {
            attackKind = 13;
          }
        }
        if (attackKind > 15)
        {
          if (attackKind % 2 == 2) {
            attackKind = 14;
          }
        }
        switch (attackKind)
        {
        case 13:
        case 14:
        case 15:
          if ((absDiff(player.x, bullets[frameDelay2].x) <= 30 + bullets[frameDelay2].hitW) && 
            (absDiff(player.y - 15 - 84, bullets[frameDelay2].y) <= 9 + bullets[frameDelay2].hitH))
          {
            // Bullets of patterns 4, 5, 7 and 10 are only flagged hit and stay active. All others
            // are removed at once.
            if ((bullets[frameDelay2].pattern == 4) || (bullets[frameDelay2].pattern == 5) || (bullets[frameDelay2].pattern == 7) || (bullets[frameDelay2].pattern == 10))
            {
              bullets[frameDelay2].hit = true;
            }
            else {
              bullets[frameDelay2].active = false;
            }

            break;
          }

        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
          if ((absDiff(player.x, bullets[frameDelay2].x) <= 25 + bullets[frameDelay2].hitW) && 
            (absDiff(player.y - 15 - 60, bullets[frameDelay2].y) <= 8 + bullets[frameDelay2].hitH))
          {
            if ((bullets[frameDelay2].pattern == 4) || (bullets[frameDelay2].pattern == 5) || (bullets[frameDelay2].pattern == 7) || (bullets[frameDelay2].pattern == 10))
            {
              bullets[frameDelay2].hit = true;
            }
            else {
              bullets[frameDelay2].active = false;
            }

            break;
          }

        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          if ((absDiff(player.x, bullets[frameDelay2].x) <= 19 + bullets[frameDelay2].hitW) && 
            (absDiff(player.y - 15 - 30, bullets[frameDelay2].y) <= 7 + bullets[frameDelay2].hitH))
          {
            if ((bullets[frameDelay2].pattern == 4) || (bullets[frameDelay2].pattern == 5) || (bullets[frameDelay2].pattern == 7) || (bullets[frameDelay2].pattern == 10))
            {
              bullets[frameDelay2].hit = true;
            }
            else {
              bullets[frameDelay2].active = false;
            }

            break;
          }

        case 0:
        case 1:
        case 2:
          if ((absDiff(player.x, bullets[frameDelay2].x) <= 13 + bullets[frameDelay2].hitW) && 
            (absDiff(player.y - 15 - 6, bullets[frameDelay2].y) <= 5 + bullets[frameDelay2].hitH))
          {
            if ((bullets[frameDelay2].pattern == 4) || (bullets[frameDelay2].pattern == 5) || (bullets[frameDelay2].pattern == 7) || (bullets[frameDelay2].pattern == 10))
            {
              bullets[frameDelay2].hit = true;
            }
            else {
              bullets[frameDelay2].active = false;
            }

          }

        }
      }

      frameDelay2 += 1;
    }
  }

  /**
   * Tests only the enemy at enemyIndex, which must already point at the attacker. Does nothing
   * while flagC or flagE is set.
   */
  private void enemyAttack()
  {
    if (flagC) {
      return;
    }
    if (flagE) {
      return;
    }
    // Timers above 18 fold: multiples of 3 become 18, then odd ones become 16. So 21 goes to 18
    // and 19 goes to 16.
    attackKind = attackTimer;
    if (attackKind > 18)
    {
      if (attackKind % 3 == 0) {
        attackKind = 18;
      }
    }
    if (attackKind > 18)
    {
      if (attackKind % 2 == 1) {
        attackKind = 16;
      }
    }
    if (attackKind > 18)
    {
      if (attackKind % 2 == 2) {
        attackKind = 17;
      }
    }
    switch (attackKind)
    {
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
      // The strike box sits below the enemy at enemy.y + 15 + 6 per level, so level 10 puts it 75
      // px down. That offset is the same in every band, and only the width shrinks as a miss falls
      // through. Each hit costs the player 4 hp.
      if ((absDiff(player.x, enemies[enemyIndex].x) <= player.hitW + 12) && (absDiff(player.y, enemies[enemyIndex].y + 15 + attackKind * 6) <= player.hitH + 12))
      {
        player.hp -= 4;
        handleFall();

        break;
      }

    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
      if ((absDiff(player.x, enemies[enemyIndex].x) <= player.hitW + 10) && (absDiff(player.y, enemies[enemyIndex].y + 15 + attackKind * 6) <= player.hitH + 11))
      {
        player.hp -= 4;
        handleFall();

        break;
      }

    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
      if ((absDiff(player.x, enemies[enemyIndex].x) <= player.hitW + 8) && (absDiff(player.y, enemies[enemyIndex].y + 15 + attackKind * 6) <= player.hitH + 8))
      {
        player.hp -= 4;
        handleFall();

        break;
      }

    case 0:
    case 1:
    case 2:
    case 3:
      if ((absDiff(player.x, enemies[enemyIndex].x) <= player.hitW + 6) && (absDiff(player.y, enemies[enemyIndex].y + 15 + attackKind * 6) <= player.hitH + 6))
      {
        player.hp -= 4;
        handleFall();

      }
    }
  }

  private void checkSweepHits()
  {
    frameDelay2 = 0;
    while (frameDelay2 < 24)
    {
      if ((enemies[frameDelay2].active) && 
        (!enemies[frameDelay2].hit) && (player.active) && 
        (!isFlyingType()))
      {
        // The box grows upward with flashTimer2. It spans from player.y - 8 up to player.y - 8 - 8
        // * flashTimer2, padded by hitH. At flashTimer2 5 it reaches 48 px above the player.
        if ((absDiff(player.x, enemies[frameDelay2].x) <= 14 + enemies[frameDelay2].hitW) && (absDiff(player.y - 8 - flashTimer2 * 4, enemies[frameDelay2].y) <= flashTimer2 * 4 + enemies[frameDelay2].hitH))
        {
          criticalChance = 2;
          enemies[frameDelay2].hp -= criticalChance;
          onEnemyKilled();
        }
      }
      frameDelay2 += 1;
    }
    frameDelay2 = 0;
    while (frameDelay2 < 40)
    {
      if ((bullets[frameDelay2].active) && (player.active) && 
        (absDiff(player.x, bullets[frameDelay2].x) <= 14 + bullets[frameDelay2].hitW) && (absDiff(player.y - 8 - flashTimer2 * 4, bullets[frameDelay2].y) <= flashTimer2 * 4 + bullets[frameDelay2].hitH))
      {
        if ((bullets[frameDelay2].pattern == 4) || (bullets[frameDelay2].pattern == 5) || (bullets[frameDelay2].pattern == 7) || (bullets[frameDelay2].pattern == 10))
        {
          bullets[frameDelay2].hit = true;
        }
        else {
          bullets[frameDelay2].active = false;
        }
      }

      frameDelay2 += 1;
    }
  }

  private void checkScrollHits()
  {
    frameDelay2 = 0;
    while (frameDelay2 < 24)
    {
      if ((enemies[frameDelay2].active) && 
        (!enemies[frameDelay2].hit) && (player.active) && 
        (!isFlyingType()))
      {
        // A column 14 + hitW either side of baseX, open upward. Its lower edge is baseY + hitH - 8
        // * flashTimer2, so it rises 8 px per step of flashTimer2; at 3 it sits 24 px above baseY
        // + hitH.
        if ((absDiff(baseX, enemies[frameDelay2].x) <= 14 + enemies[frameDelay2].hitW) && (enemies[frameDelay2].y < baseY + enemies[frameDelay2].hitH - 8 * flashTimer2))
        {
          criticalChance = 2;
          enemies[frameDelay2].hp -= criticalChance;
          onEnemyKilled();
        }
      }
      frameDelay2 += 1;
    }
    frameDelay2 = 0;
    while (frameDelay2 < 40)
    {
      if ((bullets[frameDelay2].active) && (player.active) && 
        (absDiff(baseX, bullets[frameDelay2].x) <= 14 + bullets[frameDelay2].hitW) && (bullets[frameDelay2].y < baseY + bullets[frameDelay2].hitH - 8 * flashTimer2))
      {
        if ((bullets[frameDelay2].pattern == 4) || (bullets[frameDelay2].pattern == 5) || (bullets[frameDelay2].pattern == 7) || (bullets[frameDelay2].pattern == 10))
        {
          bullets[frameDelay2].hit = true;
        }
        else {
          bullets[frameDelay2].active = false;
        }
      }

      frameDelay2 += 1;
    }
  }

  private void checkNearHits()
  {
    frameDelay2 = 0;
    while (frameDelay2 < 24)
    {
      if ((enemies[frameDelay2].active) && 
        (!enemies[frameDelay2].hit) && (player.active) && 
        (!isFlyingType()))
      {
        // Any one of three tests is enough: the same column, the same row, or near a diagonal
        // where the x and y distances nearly match. Each hit does only 1 damage.
        if ((absDiff(player.x, enemies[frameDelay2].x) < 7 + enemies[frameDelay2].hitW) || (absDiff(player.y, enemies[frameDelay2].y) < 7 + enemies[frameDelay2].hitH) || (absDiff(absDiff(player.x, enemies[frameDelay2].x), absDiff(player.y, enemies[frameDelay2].y)) < 5 + (enemies[frameDelay2].hitW + enemies[frameDelay2].hitH) / 2))
        {
          criticalChance = 1;
          enemies[frameDelay2].hp -= criticalChance;
          onEnemyKilled();
        }
      }
      frameDelay2 += 1;
    }
    frameDelay2 = 0;
    while (frameDelay2 < 40)
    {
      if ((bullets[frameDelay2].active) && (player.active))
      {
        if ((absDiff(player.x, bullets[frameDelay2].x) < 7 + bullets[frameDelay2].hitW) || (absDiff(player.y, bullets[frameDelay2].y) < 7 + bullets[frameDelay2].hitH) || (absDiff(absDiff(player.x, bullets[frameDelay2].x), absDiff(player.y, bullets[frameDelay2].y)) < 5 + (bullets[frameDelay2].hitW + bullets[frameDelay2].hitH) / 2))
        {
          if ((bullets[frameDelay2].pattern == 4) || (bullets[frameDelay2].pattern == 5) || (bullets[frameDelay2].pattern == 7) || (bullets[frameDelay2].pattern == 10))
          {
            bullets[frameDelay2].hit = true;
          }
          else {
            bullets[frameDelay2].active = false;
          }
        }
      }
      frameDelay2 += 1;
    }
  }

  private void updateDeadEnemies()
  {
    frameDelay2 = 0;

    while (frameDelay2 < 24)
    {
      if (enemies[frameDelay2].active)
      {
        // Only enemies already hit and with a timer past 12 are advanced here.
        if ((enemies[frameDelay2].hit) && (enemies[frameDelay2].timer > 12)) {
          enemies[frameDelay2].update();
        }
      }
      frameDelay2 += 1;
    }
  }

  private void resolveShotHits()
  {
    itemIndex = 0;
    while (itemIndex < 25)
    {


      if (bullets2[itemIndex].active)
      {
        frameDelay2 = 0;
        while (frameDelay2 < 24)
        {
          if ((enemies[frameDelay2].active) && 
            (!enemies[frameDelay2].hit) && (player.active) && 
            (!isFlyingType()))
          {
            // A shot is consumed on its first overlap, and the break keeps it from striking a
            // second enemy in the same step.
            if ((absDiff(bullets2[itemIndex].x, enemies[frameDelay2].x) <= bullets2[itemIndex].hitW + enemies[frameDelay2].hitW) && (absDiff(bullets2[itemIndex].y, enemies[frameDelay2].y) <= bullets2[itemIndex].hitH + enemies[frameDelay2].hitH))
            {
              bullets2[itemIndex].active = false;
              criticalChance = bullets2[itemIndex].damage;

              enemies[frameDelay2].hp -= criticalChance;
              onEnemyKilled();
              // A survivor is knocked toward the shot. vx is the full x gap and vy is half the y
              // gap, truncated toward zero; types 15 and 18 take the full y gap. A shot at (50,
              // 100) hitting an enemy at (44, 90) gives vx 6 and vy 5, or 10 for those types.
              if (!enemies[frameDelay2].hit)
              {
                enemies[frameDelay2].launched = true;
                enemies[frameDelay2].launchTime = 1;
                enemies[frameDelay2].launchStep = 0;
                enemies[frameDelay2].vx = (bullets2[itemIndex].x - enemies[frameDelay2].x);
                enemies[frameDelay2].vy = ((bullets2[itemIndex].y - enemies[frameDelay2].y) / 2);
                if ((enemies[frameDelay2].type == 15) || (enemies[frameDelay2].type == 18)) {
                  enemies[frameDelay2].vy = (bullets2[itemIndex].y - enemies[frameDelay2].y);
                }
              }
              break;
            }
          }
          frameDelay2 += 1;
        }
      }
      itemIndex += 1;
    }
  }

  /**
   * Reads the enemy at frameDelay2, so callers must first set that field to the enemy being
   * tested. Types 16, 17 and 19 are never struck by the attacks that check this.
   */
  private boolean isFlyingType()
  {
    return (enemies[frameDelay2].type == 16) || (enemies[frameDelay2].type == 17) || (enemies[frameDelay2].type == 19);
  }

  /**
   * Works on enemies[frameDelay2], which the calling loop leaves pointing at the damaged enemy.
   * Callers only get here for enemies not yet hit, so each kill is counted once.
   */
  private void onEnemyKilled()
  {
    if (player.hit) {
      return;
    }
    if (enemies[frameDelay2].hp <= 0)
    {
      gemCount += 1;
      if (player.active)
      {
        if (saveData[2] == 0) {
          player.points += enemies[frameDelay2].points;
        }
        else
        {
          // With saveData[2] set, kill points are scaled by 5/2 in integer math: 10 becomes 25 and
          // 3 becomes 7.
          player.points += enemies[frameDelay2].points * 5 / 2;
        }
      }
      enemies[frameDelay2].hit = true;
      // Any boss but type 28 ends the fight. Every other live enemy is marked hit and counted in
      // gemCount, and all bullets vanish.
      if ((enemies[frameDelay2].boss) && (enemies[frameDelay2].type != 28))
      {
        for (int i = 0; i < 24; i++)
          if ((enemies[i].active) && (!enemies[i].hit))
          {
            gemCount += 1;
            enemies[i].hit = true;
          }
        for (int i = 0; i < 40; i++)
          if (bullets[i].active) {
            bullets[i].active = false;
          }
        if (enemies[frameDelay2].type == 5)
        {
          playTrack(1);
          actionLocked = false;
          bossSpawned = false;
          eventIndex = 80;
          drawOffset = 875;
        }
        else if (enemies[frameDelay2].type == 15)
        {
          playTrack(1);
          actionLocked = false;
          eventIndex = 79;
          drawOffset = 1001;
        }
        else if ((enemies[frameDelay2].type == 6) || (enemies[frameDelay2].type == 18) || (enemies[frameDelay2].type == 27))
        {
          playTrack(5);
          altMode = false;
          dead = true;
        }
        else if (enemies[frameDelay2].type == 26)
        {
          playTrack(1);
          actionLocked = false;
          eventIndex = 78;
          drawOffset = 1100;
        }
      }
      if (enemies[frameDelay2].dropKind > 0) {
        spawnMinions();
      }
      // Type 1 owns a bullet through link. That bullet is removed only if it still links back to
      // this enemy, so a slot reused by another enemy is left alone.
      if (enemies[frameDelay2].type == 1)
        if (bullets[enemies[frameDelay2].link].link == frameDelay2) {
          bullets[enemies[frameDelay2].link].active = false;
        }
    }
  }

  private void spawnMinions()
  {
    if (enemies[frameDelay2].dropKind < 6)
    {
      hitBullet = 0;
      while (hitBullet < 5)
      {
        if (!effects[hitBullet].active)
        {
          effects[hitBullet].place(enemies[frameDelay2].x, enemies[frameDelay2].y);
          effects[hitBullet].dropKind = enemies[frameDelay2].dropKind;

          // A lone drop heads left or right and up or down depending on tickCount. One that starts
          // above y 5 is always sent downward.
          effects[hitBullet].dx = (tickCount % 2 != 0 ? -3 : 3);
          effects[hitBullet].dy = (tickCount % 3 == 0 ? -2 : 2);
          if (effects[hitBullet].y < 5) {
            effects[hitBullet].dy = 2;
          }
          // Drop kinds up to 2 get a width of 12; larger kinds get 14.
          if (effects[hitBullet].dropKind <= 2) {
            effects[hitBullet].hitW = 12;
          }
          else {
            effects[hitBullet].hitW = 14;
          }
          return;
        }
        if (enemies[frameDelay2].dropKind < 12)
        {
          frame = 0;
          hitBullet = 0;
          while (hitBullet < 5)
          {
            if (!effects[hitBullet].active)
            {
              effects[hitBullet].place(enemies[frameDelay2].x, enemies[frameDelay2].y);
              effects[hitBullet].dx = (frame != 0 ? -3 : 3);
              effects[hitBullet].dy = 2;
              if (frame == 0) {
                switch (enemies[frameDelay2].dropKind) {
                case 6:
                  effects[hitBullet].dropKind = 2;

                  break;
                case 7:
                  effects[hitBullet].dropKind = 1;

                  break;
                case 8:
                  effects[hitBullet].dropKind = 1;

                  break;
                case 9:
                  effects[hitBullet].dropKind = 1;

                  break;
                case 10:
                  effects[hitBullet].dropKind = 2;

                  break;
                case 11:
                  effects[hitBullet].dropKind = 5;
                }

              }
              else
              {

                switch (enemies[frameDelay2].dropKind) {
                case 6:
                  effects[hitBullet].dropKind = 1;

                  break;
                case 7:
                  effects[hitBullet].dropKind = 3;

                  break;
                case 8:
                  effects[hitBullet].dropKind = 4;

                  break;
                case 9:
                  effects[hitBullet].dropKind = 5;

                  break;
                case 10:
                  effects[hitBullet].dropKind = 4;

                  break;
                case 11:
                  effects[hitBullet].dropKind = 3;
                }

              }

              if (effects[hitBullet].dropKind <= 2) {
                effects[hitBullet].hitW = 12;
              }
              else {
                effects[hitBullet].hitW = 14;
              }
              frame += 1;
              if (frame == 2) {
                return;
              }
            }
            hitBullet += 1;
          }
        }
        else {
          frame = 0;
          hitBullet = 0;
          while (hitBullet < 5)
          {
            if (!effects[hitBullet].active)
            {
              effects[hitBullet].place(enemies[frameDelay2].x, enemies[frameDelay2].y);
              effects[hitBullet].dx = (frame != 0 ? 3 : -3);
              effects[hitBullet].dy = (frame != 1 ? 2 : -2);
              if (frame == 0) {
                switch (enemies[frameDelay2].dropKind) {
                case 12:
                  effects[hitBullet].dropKind = 4;

                  break;
                case 13:
                  effects[hitBullet].dropKind = 1;

                  break;
                case 14:
                  effects[hitBullet].dropKind = 4;

                  break;
                }

              }
              else if (frame == 1)
              {

                switch (enemies[frameDelay2].dropKind) {
                case 12:
                  effects[hitBullet].dropKind = 5;

                  break;
                case 13:
                  effects[hitBullet].dropKind = 2;

                  break;
                case 14:
                  effects[hitBullet].dropKind = 1;
                 }
              }
              else
              {
               switch (enemies[frameDelay2].dropKind) {
                case 12:
                  effects[hitBullet].dropKind = 2;

                  break;
                case 13:
                  effects[hitBullet].dropKind = 3;

                  break;
                case 14:
                  effects[hitBullet].dropKind = 2;
                 }
              }
              if (effects[hitBullet].dropKind <= 2)
                effects[hitBullet].hitW = 12;
              else
                effects[hitBullet].hitW = 14;
              frame += 1;
              if (frame == 3) {
                return;
              }
            }
            hitBullet += 1;
          }
        }
        hitBullet += 1;
      }
    }
  }
}
