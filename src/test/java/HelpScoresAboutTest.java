/*
 * Walks the title menu into help, high scores and about, checking each screen's keys. Each screen
 * must return to the title menu, state 2: RIGHT_SOFT closes help and about, SELECT closes the
 * scores.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class HelpScoresAboutTest {
    static void open(GameScreen s, int entry) {
        if (!s.mainMenuOpen) {
            Phone.press(Phone.LEFT_SOFT);
        }
        // At most seven DOWN presses, so the loop ends even if the cursor never reaches the entry.
        for (int i = 0; i < 7 && s.cursor != entry; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
    }

    @Test
    public void helpScrollsScoresListTheTopFiveAndAboutShowsTheVersion() {
        GameScreen s = Phone.start();
        open(s, 3);
        assertEquals("帮助", 6, s.state);
        // Help rows that fit between y 20 and the soft-key bar at font height plus 1 each; a bar
        // at 188 with a 13-pixel font gives (188 - 20) / 14 = 12 rows.
        int rows = (s.softKeyBarTop - 20) / (s.font.getHeight() + 1);
        // The help's own lines, which with some fonts fit on one screen, then two lines more than fit.
        String[] longer = new String[rows + 2];
        Arrays.fill(longer, "-");
        for (String[] lines : new String[][] {s.helpItems, longer}) {
            s.helpItems = lines;
            // helpScroll may reach the line count minus the rows but never less than 0. With 14
            // lines and 12 rows the limit is 2: three DOWN presses leave it at 2, and one UP at 1.
            int limit = Math.max(0, lines.length - rows);
            for (int i = 0; i <= limit; i++) {
                Phone.press(Phone.DOWN);
            }
            assertEquals("DOWN stops at the last line", limit, Phone.field(s, "helpScroll"));
            Phone.press(Phone.UP);
            assertEquals("UP scrolls one line back", Math.max(0, limit - 1), Phone.field(s, "helpScroll"));
            for (int i = 0; i <= limit; i++) {
                Phone.press(Phone.UP);
            }
            assertEquals("UP stops at the top", 0, Phone.field(s, "helpScroll"));
        }
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, s.state);

        // Six scores, one more than the five highScores holds, so 50 must drop out and the
        // repeated 300 appear twice.
        for (int score : new int[] {300, 100, 500, 300, 50, 900}) {
            s.player.points = score;
            s.insertScore();
        }
        open(s, 4);
        assertEquals("得分", 8, s.state);
        assertArrayEquals("highest first", new int[] {900, 500, 300, 300, 100}, s.highScores);
        Phone.press(Phone.SELECT);
        assertEquals(2, s.state);

        open(s, 6);
        assertEquals("关于", 7, s.state);
        assertEquals("\u7248\u672c 1\u30020\u30020", s.version);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, s.state);
    }
}
