import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {

	public String message;
	public int mode;
	public int actorIndex;
	public Sprite player;
	public Sprite[] enemies;
	public Sprite[] actors;
	public int dirX;
	public int dirY;
	public boolean actionLocked;
	public boolean altMode;
	protected Image[] images;
	protected int menuScroll;

	/**
	 * Index 0 is the menu entry, and 1 to 3 are the levels.
	 */
	protected static final String[] levelNames = { "菜单", "关卡 1", "关卡 2",
			"关卡 3" };

	DirectGraphics tempdg;

	/**
	 * Even directions use baseFrame and odd ones baseFrame+1, each pair turned by 0, 270, 180 or
	 * 90 degrees, so eight headings need two images. Values outside 0..7 draw nothing. tempdg must
	 * be set before any of these helpers runs.
	 */
	private void drawRotatedImage(int baseFrame, int dir, int x, int y) {
		switch (dir) {
		case 0:
			tempdg.drawImage(images[baseFrame], x, y, 0, 0);
			break;
		case 1:
			tempdg.drawImage(images[baseFrame + 1], x, y, 0, 0);
			break;
		case 2:
			tempdg.drawImage(images[baseFrame], x, y, 0, 270);
			break;
		case 3:
			tempdg.drawImage(images[baseFrame + 1], x, y, 0, 270);
			break;
		case 4:
			tempdg.drawImage(images[baseFrame], x, y, 0, 180);
			break;
		case 5:
			tempdg.drawImage(images[baseFrame + 1], x, y, 0, 180);
			break;
		case 6:
			tempdg.drawImage(images[baseFrame], x, y, 0, 90);
			break;
		case 7:
			tempdg.drawImage(images[baseFrame + 1], x, y, 0, 90);
			break;
		}
	}

	/**
	 * There are twelve directions in four groups of three frames (frame..frame+2), each group
	 * turned by 0, 270, 180 or 90 degrees. The image is centred by subtracting size from the
	 * position of actors[actorIndex], so actorIndex must point at the actor being drawn.
	 */
	private void drawActorFrame(int frame, int size, int dir) {
		switch (dir) {
		case 0:
			tempdg.drawImage(images[frame], actors[actorIndex].posX - size,
					actors[actorIndex].posY - size, 0, 0);
			break;
		case 1:
			tempdg.drawImage(images[frame + 1], actors[actorIndex].posX - size,
					actors[actorIndex].posY - size, 0, 0);
			break;
		case 2:
			tempdg.drawImage(images[frame + 2], actors[actorIndex].posX - size,
					actors[actorIndex].posY - size, 0, 0);
			break;
		case 3:
			tempdg.drawImage(images[frame], actors[actorIndex].posX - size,
					actors[actorIndex].posY - size, 0, 270);
			break;
		case 4:
			tempdg.drawImage(images[frame + 1], actors[actorIndex].posX - size,
					actors[actorIndex].posY - size, 0, 270);
			break;
		case 5:
			tempdg.drawImage(images[frame + 2], actors[actorIndex].posX - size,
					actors[actorIndex].posY - size, 0, 270);
			break;
		case 6:
			tempdg.drawImage(images[frame], actors[actorIndex].posX - size,
					actors[actorIndex].posY - size, 0, 180);
			break;
		case 7:
			tempdg.drawImage(images[frame + 1], actors[actorIndex].posX - size,
					actors[actorIndex].posY - size, 0, 180);
			break;
		case 8:
			tempdg.drawImage(images[frame + 2], actors[actorIndex].posX - size,
					actors[actorIndex].posY - size, 0, 180);
			break;
		case 9:
			tempdg.drawImage(images[frame], actors[actorIndex].posX - size,
					actors[actorIndex].posY - size, 0, 90);
			break;
		case 10:
			tempdg.drawImage(images[frame + 1], actors[actorIndex].posX - size,
					actors[actorIndex].posY - size, 0, 90);
			break;
		case 11:
			tempdg.drawImage(images[frame + 2], actors[actorIndex].posX - size,
					actors[actorIndex].posY - size, 0, 90);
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
			tempdg.drawImage(images[frame], x, y, 0, 0);
			break;
		case 1:
			tempdg.drawImage(images[frame + 1], x, y, 0, 0);
			break;
		case 2:
			tempdg.drawImage(images[frame + 1], x, y, 0, 8192);
			break;
		case 3:
			tempdg.drawImage(images[frame + 2], x, y, 0, 0);
			break;
		case 4:
			tempdg.drawImage(images[frame + 2], x, y, 0, 8192);
			break;
		}
	}

	/**
	 * Ten directions come from three frames: 1 and 9 share frame+1, 2, 3, 7 and 8 share frame+2, 4
	 * and 6 use frame+1 mirrored, and 5 uses frame mirrored. Values outside 0..9 draw nothing.
	 */
	private void drawDirectionalFrame(int frame, int size, int dir, int offsetX,
			int offsetY) {
		switch (dir) {
		case 0:
			tempdg.drawImage(images[frame], offsetX - size, offsetY - size, 0, 0);
			break;
		case 1:
		case 9:
			tempdg.drawImage(images[frame + 1], offsetX - size, offsetY - size, 0,
					0);
			break;
		case 2:
		case 3:
		case 7:
		case 8:
			tempdg.drawImage(images[frame + 2], offsetX - size, offsetY - size, 0,
					0);
			break;
		case 4:
		case 6:
			tempdg.drawImage(images[frame + 1], offsetX - size, offsetY - size, 0,
					8192);
			break;
		case 5:
			tempdg.drawImage(images[frame], offsetX - size, offsetY - size, 0, 8192);
			break;
		}
	}

	/**
	 * There are two passes over the 24 enemy slots: ground types first, then flying types, so the
	 * flying ones are painted over them. enemies must hold 24 non-null entries. The loop counter
	 * is the field actorIndex, not a local, because setDirection writes enemies[actorIndex].dir.
	 */
	private void drawEnemies(Graphics g) {
		for (actorIndex = 0; actorIndex < 24; actorIndex++) {
			if (enemies[actorIndex].active && !isFlyingEnemy(enemies[actorIndex].type)) {
				switch (enemies[actorIndex].type) {
				case 0:
					if (!enemies[actorIndex].animating) {
						g.drawImage(enemies[actorIndex].facingLeft ? images[88]
								: images[89], enemies[actorIndex].posX - 8,
								enemies[actorIndex].posY - 8, 0);
					} else {
						drawEnemyHit(g, 0, 0);
						enemies[actorIndex].animTick++;
					}
					break;
				case 1:
					if (!enemies[actorIndex].animating) {

						// frame / 4 % 2 switches image every four frames: frames 0-3 show 90, 4-7
						// show 91, and the cycle repeats.
						g.drawImage(images[90 + enemies[actorIndex].frame / 4 % 2],
								enemies[actorIndex].posX - 12,
								enemies[actorIndex].posY - 12, 0);

					} else {
						drawEnemyExplosion(g, 0, 0);
						enemies[actorIndex].animTick++;
					}
					break;
				case 2:
				case 7:
					if (!enemies[actorIndex].animating) {

						g.drawImage(images[92 + enemies[actorIndex].frame / 4 % 2],
								enemies[actorIndex].posX - 12,
								enemies[actorIndex].posY - 12, 0);

					} else {
						drawEnemyExplosion(g, 0, 0);
						enemies[actorIndex].animTick++;
					}
					break;
				case 5:
					if (!enemies[actorIndex].animating) {
						g.drawImage(images[98 + enemies[actorIndex].frame / 4 % 2],
								enemies[actorIndex].posX - 24,
								enemies[actorIndex].posY - 24, 0);
					} else {
						drawEnemyExplosion(g, 0, 0);
						// Bullets spawn only while animTick is still 0, the first frame of the
						// death animation, because animTick is raised right after. Moving the
						// increment above this check would skip the burst.
						if (enemies[actorIndex].animTick == 0) {
							spawnEnemyBullet(-11, 5, 2, 1);
							spawnEnemyBullet(11, 1, 3, 2);
							spawnEnemyBullet(0, -11, 7, 1);
							spawnEnemyBullet(-6, 4, 8, 2);
							spawnEnemyBullet(3, 4, 11, 1);
						}
						enemies[actorIndex].animTick++;
						// actionLocked is cleared on every frame of this death animation, not only
						// the first.
						actionLocked = false;
					}
					break;
				case 10:
					if (!enemies[actorIndex].animating) {
						g.drawImage(images[104], enemies[actorIndex].posX - 8,
								enemies[actorIndex].posY - 24, 0);
					} else {
						drawEnemyExplosion(g, 0, 0);
						if (enemies[actorIndex].animTick == 0) {
							spawnEnemyBullet(0, -8, 1, 1);
							spawnEnemyBullet(0, 8, 3, 1);
							spawnEnemyBullet(0, 1, 8, 1);
						}
						enemies[actorIndex].animTick++;
					}
					break;
				case 11:
					if (!enemies[actorIndex].animating) {
						g.drawImage(images[105], enemies[actorIndex].posX - 16,
								enemies[actorIndex].posY - 48, 0);

						g.drawImage(images[119], enemies[actorIndex].posX - 8,
								enemies[actorIndex].posY - 8 + 17, 0);

					} else {
						drawEnemyExplosion(g, 0, 0);
						if (enemies[actorIndex].animTick == 0) {
							spawnEnemyBullet(0, 12, 1, 2);
							spawnEnemyBullet(0, -13, 2, 2);
							spawnEnemyBullet(1, 4, 7, 1);
							spawnEnemyBullet(-1, -2, 9, 1);
						}
						enemies[actorIndex].animTick++;
					}
					break;
				case 12:
					if (!enemies[actorIndex].animating) {
						g.drawImage(images[106], enemies[actorIndex].posX - 16,
								enemies[actorIndex].posY - 48, 0);

						// State 0 draws two 111 parts. State 1 swaps the lower one for 110. State
						// 2 keeps a single 110 at the upper spot. Any other state shows the body
						// only.
						if (enemies[actorIndex].state == 0) {

							g.drawImage(images[111], enemies[actorIndex].posX - 8,
									enemies[actorIndex].posY - 29 - 8, 0);

							g.drawImage(images[111], enemies[actorIndex].posX - 8,
									enemies[actorIndex].posY - 16 - 8, 0);
						} else if (enemies[actorIndex].state == 1) {

							g.drawImage(images[111], enemies[actorIndex].posX - 8,
									enemies[actorIndex].posY - 29 - 8, 0);

							g.drawImage(images[110], enemies[actorIndex].posX - 12,
									enemies[actorIndex].posY - 16 - 12, 0);
						} else if (enemies[actorIndex].state == 2) {

							g.drawImage(images[110], enemies[actorIndex].posX - 12,
									enemies[actorIndex].posY - 29 - 12, 0);
						}

					} else {
						drawEnemyExplosion(g, 0, 10);
						if (enemies[actorIndex].animTick == 0) {
							spawnEnemyBullet(3, 8, 1, 1);
							spawnEnemyBullet(-3, -6, 2, 1);
							spawnEnemyBullet(0, 22, 5, 2);
							spawnEnemyBullet(0, -23, 5, 2);
							spawnEnemyBullet(2, -9, 8, 1);
							spawnEnemyBullet(-4, 0, 10, 2);
							spawnEnemyBullet(1, 3, 12, 1);
						}
						enemies[actorIndex].animTick++;
					}
					break;
				case 15:
					if (!enemies[actorIndex].animating) {
						g.drawImage(images[112], enemies[actorIndex].posX - 16,
								enemies[actorIndex].posY - 76, 0);
					} else {
						drawEnemyExplosion(g, 0, 0);
						if (enemies[actorIndex].animTick == 0) {
							spawnEnemyBullet(3, 38, 1, 2);
							spawnEnemyBullet(-3, -36, 1, 2);
							spawnEnemyBullet(1, 2, 3, 1);
							spawnEnemyBullet(0, 12, 5, 2);
							spawnEnemyBullet(0, -13, 5, 2);
							spawnEnemyBullet(2, -5, 8, 1);
							spawnEnemyBullet(-4, 4, 10, 1);
							spawnEnemyBullet(-1, -31, 14, 2);
							spawnEnemyBullet(2, 30, 15, 2);
							spawnEnemyBullet(-2, -14, 17, 1);
							spawnEnemyBullet(1, 17, 18, 1);
						}
						enemies[actorIndex].animTick++;
						actionLocked = false;
					}
					break;
				case 16:
					if (!enemies[actorIndex].animating) {
						// setDirection must run first: it stores the heading in dir, which
						// drawRotatedImage reads next.
						setDirection(player.posX - enemies[actorIndex].posX,
								player.posY - enemies[actorIndex].posY);
						drawRotatedImage(114, enemies[actorIndex].dir,
								enemies[actorIndex].posX - 12,
								enemies[actorIndex].posY - 12);
					} else {
						drawEnemyExplosion(g, 0, 0);
						enemies[actorIndex].animTick++;
					}
					break;
				case 17:
					if (!enemies[actorIndex].animating) {
						// Both the image and the vertical offset depend on mode: mode 2 uses 119
						// at -8, and every other mode uses 121 at -10.
						g.drawImage(images[mode == 2 ? 119 : 121],
								enemies[actorIndex].posX - 8,
								enemies[actorIndex].posY - (mode == 2 ? 8 : 10), 0);
					} else {
						drawEnemyExplosion(g, 0, 0);
						enemies[actorIndex].animTick++;
					}
					break;
				case 18:
					if (!enemies[actorIndex].animating) {
						g.drawImage(images[113], enemies[actorIndex].posX - 24,
								enemies[actorIndex].posY - 26 - 48, 0);
					} else {
						drawEnemyExplosion(g, 0, 0);
						if (enemies[actorIndex].animTick == 0) {
							spawnEnemyBullet(8, 58, 1, 1);
							spawnEnemyBullet(-3, -16, 1, 2);
							spawnEnemyBullet(7, 112, 3, 2);

							spawnEnemyBullet(-1, 70, 4, 1);
							spawnEnemyBullet(0, 51, 5, 2);
							spawnEnemyBullet(9, -1, 5, 2);
							spawnEnemyBullet(2, 80, 8, 1);

							spawnEnemyBullet(-2, 41, 9, 2);
							spawnEnemyBullet(2, 63, 9, 2);
							spawnEnemyBullet(-4, 100, 10, 1);
							spawnEnemyBullet(0, 30, 12, 2);
							spawnEnemyBullet(-9, 70, 14, 1);
						}
						altMode = false;
						enemies[actorIndex].animTick++;
					}
					break;
				case 19:
					if (!enemies[actorIndex].animating) {
						drawDirectionalFrame(116, 12, enemies[actorIndex].variant,
								enemies[actorIndex].posX, enemies[actorIndex].posY);
					} else {
						drawEnemyExplosion(g, 0, 0);
						enemies[actorIndex].animTick++;
					}
					break;
				case 20:
					if (!enemies[actorIndex].animating) {
						g.drawImage(images[121], enemies[actorIndex].posX - 8,
								enemies[actorIndex].posY - 8, 0);
					} else {
						drawEnemyHit(g, 0, 0);
						enemies[actorIndex].animTick++;
					}
					break;
				case 21:
					if (!enemies[actorIndex].animating) {
						setDirection(player.posX - enemies[actorIndex].posX,
								player.posY - enemies[actorIndex].posY);
						// The base image is drawn first so the rotated image from drawRotatedImage
						// lands on top of it.
						g.drawImage(images[122], enemies[actorIndex].posX - 12,
								enemies[actorIndex].posY - 12, 0);
						drawRotatedImage(134, enemies[actorIndex].dir,
								enemies[actorIndex].posX - 12,
								enemies[actorIndex].posY - 12);
					} else {
						drawEnemyExplosion(g, 0, 0);
						enemies[actorIndex].animTick++;
					}
					break;
				case 22:
					if (!enemies[actorIndex].animating) {
						setDirection(player.posX - enemies[actorIndex].posX,
								player.posY - enemies[actorIndex].posY);
						g.drawImage(images[123], enemies[actorIndex].posX - 12,
								enemies[actorIndex].posY - 12, 0);
						drawRotatedImage(136, enemies[actorIndex].dir,
								enemies[actorIndex].posX - 12,
								enemies[actorIndex].posY - 12);
					} else {
						drawEnemyExplosion(g, 0, 0);
						enemies[actorIndex].animTick++;
					}
					break;
				case 27:
					if (!enemies[actorIndex].animating) {
						g.drawImage(images[131], enemies[actorIndex].posX - 48,
								enemies[actorIndex].posY - 36, 0);
					} else {
						drawEnemyExplosion(g, 0, 0);
						if (enemies[actorIndex].animTick == 0) {
							spawnEnemyBullet(14, 28, 1, 1);
							spawnEnemyBullet(-23, -16, 1, 2);
							spawnEnemyBullet(7, -12, 3, 2);

							spawnEnemyBullet(-1, 20, 4, 1);
							spawnEnemyBullet(20, 0, 5, 2);
							spawnEnemyBullet(9, -13, 5, 2);
							spawnEnemyBullet(-22, 8, 8, 1);

							spawnEnemyBullet(-12, -24, 9, 2);
							spawnEnemyBullet(2, 5, 9, 2);
							spawnEnemyBullet(-4, 11, 10, 1);
							spawnEnemyBullet(0, 30, 12, 2);
							spawnEnemyBullet(-9, -17, 14, 1);
						}
						enemies[actorIndex].animTick++;
						altMode = false;
					}
					break;
				case 28:
					if (!enemies[actorIndex].animating) {
						setDirection(player.posX - enemies[actorIndex].posX,
								player.posY - enemies[actorIndex].posY);
						drawRotatedImage(132, enemies[actorIndex].dir,
								enemies[actorIndex].posX - 12,
								enemies[actorIndex].posY - 12);
					} else {
						drawEnemyExplosion(g, 0, 0);
						enemies[actorIndex].animTick++;
					}
					break;
				}
				// The overlay runs images 61 to 64 for two ticks each: effectFrame 0-1 shows 61
				// and 6-7 shows 64. The increment to 8 ends it and resets the timer and frame. It
				// is drawn after the enemy, so it sits on top.
				if (enemies[actorIndex].effecting) {
					g.drawImage(images[61 + enemies[actorIndex].effectFrame / 2],
							enemies[actorIndex].posX + enemies[actorIndex].effectDx - 8,
							enemies[actorIndex].posY + enemies[actorIndex].effectDy - 12,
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
					if (!enemies[actorIndex].animating) {
						// Frames 0-3 and 8-11 show 94. Frames 4-7 and 12 upward show 95.
						if (enemies[actorIndex].frame < 4) {
							g.drawImage(images[94], enemies[actorIndex].posX - 16,
									enemies[actorIndex].posY - 12, 0);
						} else if (enemies[actorIndex].frame < 8) {
							g.drawImage(images[95], enemies[actorIndex].posX - 16,
									enemies[actorIndex].posY - 12, 0);
						} else if (enemies[actorIndex].frame < 12) {
							g.drawImage(images[94], enemies[actorIndex].posX - 16,
									enemies[actorIndex].posY - 12, 0);
						} else {
							g.drawImage(images[95], enemies[actorIndex].posX - 16,
									enemies[actorIndex].posY - 12, 0);
						}

					} else {
						drawEnemyExplosion(g, 0, 0);
						enemies[actorIndex].animTick++;
					}
					break;
				case 4:
					if (!enemies[actorIndex].animating) {
						if (enemies[actorIndex].frame < 7) {
							g.drawImage(images[96], enemies[actorIndex].posX - 12,
									enemies[actorIndex].posY - 8, 0);
						} else {
							g.drawImage(images[97], enemies[actorIndex].posX - 12,
									enemies[actorIndex].posY - 8, 0);
						}
						// Two copies of 77 are drawn 10 pixels to either side. When frame % 4 is 0
						// or 1 they go through g, otherwise through drawDirectSprite.
						if (enemies[actorIndex].facingLeft) {
							if (enemies[actorIndex].frame % 4 < 2) {
								g.drawImage(images[77],
										enemies[actorIndex].posX + 10 - 8,
										enemies[actorIndex].posY + 5 - 8, 0);
								g.drawImage(images[77],
										enemies[actorIndex].posX - 10 - 8,
										enemies[actorIndex].posY + 5 - 8, 0);
							} else {
								drawDirectSprite(77, enemies[actorIndex].posX + 10
										- 8, enemies[actorIndex].posY + 5 - 8);
								drawDirectSprite(77, enemies[actorIndex].posX - 10
										- 8, enemies[actorIndex].posY + 5 - 8);
							}
						}
					} else {
						enemies[actorIndex].animTick++;
						drawEnemyHit(g, 0, 0);
					}
					break;
				case 6:
					if (!enemies[actorIndex].animating) {
						// This type advances its own frame here, modulo 16, so its animation runs
						// at the draw rate. frame / 8 % 2 picks 100 for frames 0-7 and 101 for
						// 8-15.
						enemies[actorIndex].frame = (enemies[actorIndex].frame + 1) % 16;
						drawDirectImage(100 + enemies[actorIndex].frame / 8 % 2,
								enemies[actorIndex].posX - 48,
								enemies[actorIndex].posY - 24, 48);
					} else {
						drawEnemyExplosion(g, 0, 0);
						if (enemies[actorIndex].animTick == 0) {
							spawnEnemyBullet(-11, 3, 1, 1);
							spawnEnemyBullet(11, -1, 2, 2);
							spawnEnemyBullet(0, 7, 7, 1);
							spawnEnemyBullet(-6, -4, 8, 2);
							spawnEnemyBullet(3, -4, 11, 1);
						}
						enemies[actorIndex].animTick++;
						altMode = false;
					}
					break;
				case 13:
				case 14:
				case 25:
					if (!enemies[actorIndex].animating) {
						// 待机
						g.drawImage(images[107], enemies[actorIndex].posX - 16,
								enemies[actorIndex].posY - 12, 0);
					} else {
						drawEnemyExplosion(g, 0, 0);
						enemies[actorIndex].animTick++;
					}
					break;
				case 23:
				case 51:
					if (!enemies[actorIndex].animating) {
						// state indexes images from 124, so it must stay within the images loaded
						// from there.
						g.drawImage(images[124 + enemies[actorIndex].state],
								enemies[actorIndex].posX - 16,
								enemies[actorIndex].posY - 12, 0);
					} else {
						drawEnemyExplosion(g, 0, 0);
						enemies[actorIndex].animTick++;
					}
					break;
				case 24:
					if (!enemies[actorIndex].animating) {
						// state serves as the 0..7 heading for drawRotatedImage, and other values
						// draw nothing.
						drawRotatedImage(127, enemies[actorIndex].state,
								enemies[actorIndex].posX - 16,
								enemies[actorIndex].posY - 16);
					} else {
						drawEnemyExplosion(g, 0, 0);
						enemies[actorIndex].animTick++;
					}
					break;
				case 26:
					if (!enemies[actorIndex].animating) {
						// frame % 2 alternates 129 and 130 on every frame.
						drawDirectImage(129 + enemies[actorIndex].frame % 2,
								enemies[actorIndex].posX - 40,
								enemies[actorIndex].posY - 32, 40);
					} else {
						drawEnemyExplosion(g, 0, 0);
						if (enemies[actorIndex].animTick == 0) {
							spawnEnemyBullet(8, 58, 1, 1);
							spawnEnemyBullet(-3, -16, 1, 2);
							spawnEnemyBullet(27, 12, 3, 2);
							spawnEnemyBullet(-21, 15, 4, 1);
							spawnEnemyBullet(0, 23, 5, 2);
							spawnEnemyBullet(5, -15, 5, 2);
							spawnEnemyBullet(2, 0, 8, 1);
							spawnEnemyBullet(-2, 41, 9, 2);
							spawnEnemyBullet(14, 15, 9, 2);
							spawnEnemyBullet(-14, 12, 10, 1);
							spawnEnemyBullet(1, 7, 12, 2);
							spawnEnemyBullet(-9, 18, 14, 1);
							spawnEnemyBullet(9, 18, 15, 1);
						}
						enemies[actorIndex].animTick++;
						actionLocked = false;
					}
					break;
				}
				if (enemies[actorIndex].effecting) {
					// Type 46 shows the overlay only in state 0, but effectFrame still advances,
					// so the effect ends on the same schedule.
					if (enemies[actorIndex].type != 46
							|| enemies[actorIndex].state == 0) {
						g.drawImage(
								images[61 + enemies[actorIndex].effectFrame / 2],
								enemies[actorIndex].posX + enemies[actorIndex].effectDx - 8,
								enemies[actorIndex].posY + enemies[actorIndex].effectDy - 12,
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
			enemies[actorIndex].dir = 0;
		} else if (5 * dy >= 2 * dx) {
			enemies[actorIndex].dir = 7;
		} else {
			enemies[actorIndex].dir = 6;
		}
		// Mirroring left maps 0, 7, 6 to 0, 1, 2, so dx=-10, dy=3 ends at 2.
		if (dirX == -1) {
			enemies[actorIndex].dir = (8 - enemies[actorIndex].dir) % 8;
		}
		// Mirroring up maps n to (12 - n) % 8: 0 becomes 4, 1 becomes 3, 7 becomes 5, and 2 and 6
		// stay. dx=0, dy=-10 gives 4, the opposite of straight down (0).
		if (dirY == -1) {
			enemies[actorIndex].dir = (8 - enemies[actorIndex].dir + 4) % 8;
		}
	}

}
