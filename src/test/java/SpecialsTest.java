/*
 * Drives the specials in a running game. Holding 5 fills the charge gauge and releasing it starts
 * the wings. 1 cycles the selected item slot, and 3 uses an item.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpecialsTest {
    @Test
    public void heldFiveChargesTheWingsAndOneAndThreeUseTheItems() {
        GameScreen s = Phone.play();
        s.keyPressed('5');
        Phone.await("the gauge fills while 5 is held", () -> s.chargeFull);
        // The gauge counts as full at 17 ticks.
        assertEquals(17, s.chargeTicks);
        s.keyReleased('5');
        Phone.await("the wing attack on release", () -> s.wingsActive);
        Phone.await("the wings end", () -> !s.wingsActive, 10000);

        // Items 3, 4 and 5 are placed by hand; each press of 3 takes the first one and shifts the
        // rest left, as the array after the first use shows.
        s.collectedItems[0] = 3;
        s.collectedItems[1] = 4;
        s.collectedItems[2] = 5;
        s.itemCount = 3;
        Phone.press('1');
        assertEquals("1 switches the slot", 1, s.selectedSlot);
        Phone.press('1');
        assertEquals(2, s.selectedSlot);
        Phone.press('1');
        assertEquals(0, s.selectedSlot);

        Phone.press('3');
        assertTrue("item 3: the crash sweep", s.crashing);
        assertArrayEquals(new int[] {4, 5, 0, 0, 0}, s.collectedItems);
        Phone.await("then the beam", () -> s.beamActive, 10000);
        assertEquals(s.player.x, s.beamX);
        Phone.await("the beam ends", () -> !s.beamActive, 5000);

        Phone.press('3');
        assertTrue("item 4: the bomb ring", s.bombing);
        Phone.await("the ring ends", () -> !s.bombing, 10000);

        Phone.press('3');
        assertTrue("item 5: the shield", s.shieldActive);
        assertEquals(0, s.itemCount);
        assertFalse(s.crashing);
    }
}
