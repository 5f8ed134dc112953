/*
 * Checks the HP offer that HASH opens during play as state 778. HP rises only after
 * Phone.smsCenter is running and HASH accepts, by 9 and capped at 19. STAR gives nothing.
 */
import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;

public class BuyHpTest {
    /** Answers the SMS offer with a key and gives the HP right after, before play can change it. */
    static int answer(GameScreen s, int hp, int key) {
        Phone.press(Phone.HASH);
        assertEquals("the SMS offer", 778, s.state);
        s.player.hp = hp;
        s.keyPressed(key);
        hp = s.player.hp;
        s.keyReleased(key);
        assertEquals("back to play", 3, s.state);
        return hp;
    }

    @Test
    public void hashOffersHpForAnSmsThatOnlyAPaidMessageGives() {
        GameScreen s = Phone.play();
        assertEquals("unpaid", 12, answer(s, 12, Phone.HASH));
        assertEquals("*", 12, answer(s, 12, Phone.STAR));
        List<String> sent = Phone.smsCenter();
        // 5 + 9 = 14, while 12 + 9 would be 21, so the next answer expects the cap of 19.
        assertEquals("paid: 9 more", 14, answer(s, 5, Phone.HASH));
        assertEquals("up to 19", 19, answer(s, 12, Phone.HASH));
        assertEquals("sms://000000000 SERVICE_CODE_B,GoodLuck!", sent.get(0));
    }
}
