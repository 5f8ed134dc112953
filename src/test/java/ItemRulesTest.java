/*
 * Fills the five-slot item list by hand and calls useSelectedItem directly. It checks which item
 * takes effect, how the rest shift down and when a use is refused.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemRulesTest {
    static GameScreen holding(int... items) {
        GameScreen g = Phone.idle();
        System.arraycopy(items, 0, g.collectedItems, 0, items.length);
        g.itemCount = items.length;
        // Five ticks counts as long enough since the last use; a call straight after a use is
        // expected to be refused.
        g.itemUseTicks = 5;
        return g;
    }

    @Test
    public void usingAnItemShiftsTheRestDownAndWaitsBeforeTheNextUse() {
        GameScreen g = holding(3, 4, 5);
        // Item 3 starts a crash; 4 and 5 shift to the front, and the freed tail slot becomes 0.
        Phone.call(g, "useSelectedItem");
        assertTrue(g.crashing);
        assertArrayEquals(new int[] {4, 5, 0, 0, 0}, g.collectedItems);
        assertEquals(2, g.itemCount);
        Phone.call(g, "useSelectedItem");
        assertArrayEquals("too soon", new int[] {4, 5, 0, 0, 0}, g.collectedItems);

        g.itemUseTicks = 5;
        Phone.call(g, "useSelectedItem");
        assertArrayEquals("no bomb while the crash runs", new int[] {4, 5, 0, 0, 0}, g.collectedItems);

        g.crashing = false;
        // Item 5 in slot 1 raises the shield. With one item left, the cursor must fall back to
        // slot 0.
        g.selectedSlot = 1;
        Phone.call(g, "useSelectedItem");
        assertTrue(g.shieldActive);
        assertArrayEquals("the last slot is cleared", new int[] {4, 0, 0, 0, 0}, g.collectedItems);
        assertEquals("and the cursor moves back", 0, g.selectedSlot);
    }

    @Test
    public void aSecondShieldWaitsUntilTheFirstEnds() {
        GameScreen g = holding(5, 5);
        Phone.call(g, "useSelectedItem");
        g.itemUseTicks = 5;
        // The second 5 must stay, because the first shield is still on.
        Phone.call(g, "useSelectedItem");
        assertArrayEquals(new int[] {5, 0, 0, 0, 0}, g.collectedItems);
    }
}
