/*
 * Presses # on the state-777 level offer with the test's SMS transport registered, then checks the
 * message that was sent and that play resumes at stage 2 from frame 0.
 */
import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;

public class SmsRulesTest {
    @Test
    public void aPaidMessageOnTheLevelOfferGoesOnToTheNextStage() {
        GameScreen g = Phone.idle();
        g.stage = 2;
        g.state = 777;
        List<String> sent = Phone.smsCenter();
        g.keyPressed(Phone.HASH);
        assertEquals(3, g.state);
        assertEquals("the next stage from its start", 0, g.stageFrame);
        assertEquals(2, g.stage);
        assertEquals("sms://000000000 SERVICE_CODE_A,GoodLuck!", sent.get(0));
    }
}
