/*
 * Checks the launched game's start: loaded images and sounds, the title track playing, the attract
 * play beneath the title, and the loading bar drawn directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.junit.Test;

public class StartTest {
    @Test
    public void loadingFillsThenTheTitleMenuShowsOverTheAttractPlayWithTrackZero() {
        GameScreen s = Phone.start();
        int loaded = 0;
        for (int i = 0; i < s.images.length; i++) {
            if (s.images[i] != null) {
                loaded++;
            }
        }
        assertEquals("every image loadImages names", 137, loaded);
        for (int i = 0; i < 7; i++) {
            assertNotNull("sound " + i, GameScreen.audioPlayers[i]);
        }
        assertEquals(0, s.currentTrack);
        assertEquals(Player.STARTED, GameScreen.audioPlayers[0].getState());

        Phone.await("an enemy of the attract play", () -> Phone.active(s.enemies) > 0);
        // y 300 lies below the 208-pixel screen.
        assertEquals("the player is kept off the title screen", 300, s.player.y);
        int[] screen = Phone.shot();
        // The screen pixel at (88,80) must equal the top-left pixel of image 71.
        assertEquals("the title image", pixelOf(s, 71), Phone.pixel(screen, 88, 80));

        Image loading = Image.createImage(176, 208);
        // Progress 50 is expected to paint row 155 red up to x = 39+49 = 88 and to leave x 94 not
        // red.
        s.enemyIndex2 = 50;
        Phone.call(s, "drawLoadingScreen", loading.getGraphics());
        int[] bar = new int[176];
        loading.getRGB(bar, 0, 176, 0, 155, 176, 1);
        assertEquals("the bar filled to 50", 0xff0000, bar[39 + 49] & 0xffffff);
        assertTrue("and no further", (bar[39 + 55] & 0xffffff) != 0xff0000);
    }

    /**
     * Reads an image's top-left pixel with alpha dropped.
     */
    static int pixelOf(GameScreen s, int image) {
        int[] rgb = new int[1];
        s.images[image].getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
