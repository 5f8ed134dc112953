/*
 * Tests collectPickups and onEnemyKilled on an idle screen. take lays pickup slot 0 on the dragon
 * and collects it. drops kills enemy slot 3 and reads back which kinds landed in the first five
 * pickup slots.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PickupRulesTest {
    static void take(GameScreen g, int dropKind) {
        // Placed exactly on the dragon, so the assert that follows shows the pickup was taken.
        g.pickups[0].setPosition(g.player.x, g.player.y);
        g.pickups[0].dropKind = dropKind;
        Phone.call(g, "collectPickups");
        assertFalse(g.pickups[0].active);
    }

    @Test
    public void powerUpsStopAtEightHealsAtNineteenAndItemsFillFiveSlots() {
        GameScreen g = Phone.idle();
        take(g, 1);
        assertEquals(1, g.player.kind);
        assertEquals(100, g.player.points);
        // Power level 8 is the cap: one more power-up neither raises it nor adds its 100 points.
        g.player.kind = 8;
        take(g, 1);
        assertEquals(8, g.player.kind);
        assertEquals(100, g.player.points);

        // Starting from 10, one heal gives 18 and the next is cut off at 19.
        g.player.hp = 10;
        take(g, 2);
        assertEquals(18, g.player.hp);
        take(g, 2);
        assertEquals(19, g.player.hp);

        // Six items go into five slots: the sixth, a 5, is dropped, and the order of the rest is
        // kept.
        for (int item : new int[] {3, 4, 5, 3, 4, 5}) {
            take(g, item);
        }
        assertArrayEquals(new int[] {3, 4, 5, 3, 4}, g.collectedItems);
        assertEquals(5, g.itemCount);
    }

    static int[] drops(GameScreen g, int dropKind) {
        Sprite enemy = g.enemies[3];
        enemy.setPosition(80, 60);
        enemy.type = 0;
        enemy.hp = 0;
        enemy.dropKind = dropKind;
        g.collisionIndex = 3;
        Phone.call(g, "onEnemyKilled");
        int[] kinds = new int[5];
        for (int i = 0; i < 5; i++) {
            kinds[i] = g.pickups[i].active ? g.pickups[i].dropKind : 0;
            // Cleared so the next call's drops start again from an empty slot 0.
            g.pickups[i].active = false;
        }
        return kinds;
    }

    @Test
    public void aKillDropsOneTwoOrThreePickupsByItsDropKind() {
        GameScreen g = Phone.idle();
        assertArrayEquals(new int[] {2, 0, 0, 0, 0}, drops(g, 2));
        assertArrayEquals(new int[] {1, 3, 0, 0, 0}, drops(g, 7));
        assertArrayEquals(new int[] {5, 3, 0, 0, 0}, drops(g, 11));
        assertArrayEquals(new int[] {1, 2, 3, 0, 0}, drops(g, 13));
        g.pickups[0].active = true;
        g.pickups[0].dropKind = 0;
        assertArrayEquals("a busy slot is passed over", new int[] {0, 4, 0, 0, 0}, drops(g, 4));
    }
}
