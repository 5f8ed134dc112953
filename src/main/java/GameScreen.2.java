import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// 游戏界面类
public class GameScreen extends FullCanvas implements Runnable {

	String version = "版本 1。0。0";

	Font font1;

	public String message;

	public boolean dragReleased;

	// 画面状态
	public int state;

	public int menuIndex;

	// 上下左右按键
	public boolean UP;
	public boolean LEFT;
	public boolean chargeHeld;
	public boolean RIGHT;
	public boolean DOWN;

	public int cursor;

	public boolean entered;

	public int chargeTicks;
	// 加载进度（0 到 100）
	public int enemyIndex2;
	public int[] bonusValues;

	public int frameDelay2;

	// 进入后台前的画面状态
	public int pauseTicks;

	public boolean inSubScreen;
	public boolean isCrit;
	public int bossIndex;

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
			delay(50);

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
			delay(10);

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

	// 资源输入流
	InputStream resourceStream;


	// 图像资源数组
	protected Image[] images;

	// 主循环线程
	private Thread gameThread;

	// 是否处于前台运行
	public boolean active;

	// 菜单标签
	protected static final String[] menuLabels = {
			"菜单", "声音 关" };

	/**
	 * 切换到前台时调用，恢复进入后台前的画面状态
	 */
	protected void showNotify() {
		// Restore only after a pause. If active is still true, pauseTicks may be stale and would
		// overwrite the current state.
		if (!active) {
			state = pauseTicks;
			
			switch( state ){
			
			case 2 :
				// isCrit is a one-time flag. Only the first resume into state 2 moves the cursor
				// to 1, and later resumes keep the cursor where it was.
				if (!isCrit){
					isCrit  = true;
					cursor=1;
				}
				
				// Resuming into state 2 always restarts the bossIndex track, because pause stopped
				// all audio.
				playTrack(bossIndex);
				break;
				
			case 3 :
			case 4 :
				// entered is a one-time flag for states 3 and 4. The cursor is reset only on the
				// first resume: 1 in the sub screen, otherwise 0.
				if (entered) {
					break;
				}
				entered = true;
				if (inSubScreen) {
					cursor = 1;
				}
				else {
					cursor = 0;
				}
				break;
				
			case 6 :
			case 8 :
				// In states 6 and 8, audio resumes only when menuIndex is 2, and it always
				// restarts track 0.
				if (menuIndex == 2) {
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
	protected void start2() {
		// This follows the same restore rules as showNotify, but it plays no audio, even for
		// states 2, 6 and 8.
		if (!active) {
			state = pauseTicks;
			switch( state ){
			
			case 2 :
				
				if (!isCrit){
					isCrit  = true;
					cursor=1;
				}

				break;
				
			case 3 :
				
			case 4 :
				if (entered) {
					break;
				}
				entered = true;
				if (inSubScreen) {
					cursor = 1;
				}
				else {
					cursor = 0;
				}
				break;
			}
		}

		// The loop thread is created only once. gameThread is never cleared in this class, so
		// calling start2 again does not start a second loop.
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
			UP = false;
			LEFT = false;
			chargeHeld = false;
			// All held inputs are cleared while dragReleased is set true. This way no key or drag
			// counts as still held after a resume.
			dragReleased = true;
			RIGHT = false;
			DOWN = false;
			// The charge count is reset so that a charge interrupted by pause starts again from
			// zero.
			chargeTicks = 0;
			// The state must be saved here before it is overwritten with 9. showNotify and start2
			// read it back from pauseTicks, so swapping these two lines would make a resume return
			// to the pause screen.
			pauseTicks = state;
			state = 9;
			stopTrack();
		}
	}

}
