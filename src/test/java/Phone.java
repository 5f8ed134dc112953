/*
 * Drives the game for the tests through MicroEmulator's headless launcher. start boots the MIDlet
 * only once and keeps the Dragon and its GameScreen in static fields. Every other helper and every
 * test class then shares those fields, so all tests in one JVM act on the same running screen and
 * the same record store. Input goes straight to keyPressed and keyReleased with real sleeps in
 * between, so the game loop's own thread decides how many frames see a key. await polls a
 * condition every 20 ms until it holds or a timeout fails the test. idle, field and call reach
 * GameScreen's private steps by reflection, so one rule can be tested without the loop. smsCenter
 * stands in for the SMS network and shot stands in for the display.
 */
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Dragon in MicroEmulator without a window (record store in memory) and plays it the way a
 * player would: keys held for a moment, waits, and what paint draws.
 */
final class Phone {
    /**
     * These values are passed unchanged to keyPressed: negative codes for the arrows, select and
     * the two soft keys, and the characters' own codes, 42 and 35, for * and #.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7, STAR = '*', HASH = '#';

    /**
     * Set once by start and never cleared, so every later start skips the launch and reuses the
     * same instances.
     */
    static Dragon dragon;
    static GameScreen screen;

    /** Starts the MIDlet once per test JVM and waits for the title menu. */
    static GameScreen start() {
        // A null screen means the emulator has not been launched in this JVM yet; the launch is
        // never repeated.
        if (screen == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Dragon"});
            await("the MIDlet shows its screen", () -> MIDletBridge.getCurrentMIDlet() instanceof Dragon
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScreen);
            dragon = (Dragon) MIDletBridge.getCurrentMIDlet();
            screen = (GameScreen) Display.getDisplay(dragon).getCurrent();
        }
        // Checked on every call, not only the first, so a test that left the game elsewhere blocks
        // here for up to 20 s until state 2 returns.
        await("the title menu", () -> screen.state == 2);
        return screen;
    }

    /** A key held long enough for the game loop to see it. */
    static void press(int key) {
        // The key is held for 250 ms and then released for 100 ms, so two press calls in a row
        // give two separate key-downs instead of one long hold.
        hold(key, 250);
        sleep(100);
    }

    /**
     * The key stays down for ms of wall time, and the loop thread acts on it meanwhile, so the
     * number of frames that see it is not fixed.
     */
    static void hold(int key, long ms) {
        screen.keyPressed(key);
        sleep(ms);
        screen.keyReleased(key);
    }

    static void await(String what, BooleanSupplier condition) {
        await(what, condition, 20000);
    }

    static void await(String what, BooleanSupplier condition, long ms) {
        // The condition is tested before the clock, so a condition that is already true returns at
        // once, even with a zero timeout; otherwise it is retried every 20 ms until end has
        // passed.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        // An interrupt is rethrown unchecked, so callers and lambdas need no throws clause.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * From the title menu: right soft closes the list if it is open, then asks the difficulty,
     * select takes easy and * skips the story.
     */
    static GameScreen play() {
        start();
        // While the list is open, the first right soft only closes it, so a second press is needed
        // to reach the difficulty question.
        if (screen.mainMenuOpen) {
            press(RIGHT_SOFT);
        }
        press(RIGHT_SOFT);
        press(SELECT);
        // State 3 with the dialog open marks the story; after * skips it, play counts as begun
        // once stageFrame passes 2.
        await("the story", () -> screen.state == 3 && screen.dialogOpen);
        press(STAR);
        await("play", () -> !screen.dialogOpen && screen.stageFrame > 2);
        return screen;
    }

    /** Puts the dragon where an enemy bullet will be after its next step. */
    static void standInABullet() {
        // Runs inside await, so the 40 bullet slots are scanned again every 20 ms; the first
        // active bullet with y between 20 and 180 is taken.
        await("an enemy bullet to stand in", () -> {
            for (int i = 0; i < 40; i++) {
                Sprite b = screen.bullets[i];
                if (b.active && b.y > 20 && b.y < 180) {
                    // The position after one step is the position plus speed times direction: for
                    // example x 50 with speed 3 and dx -1 puts the dragon at 47.
                    screen.player.x = b.x + b.speed * b.dx;
                    screen.player.y = b.y + b.speed * b.dy;
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * The test's own SMS transport, registered with MicroEmulator for "sms": every message sent
     * through it is delivered, and its address and text are kept in the list returned.
     */
    static java.util.List<String> smsCenter() {
        // Each entry is the last address set, a space, then the payload; a payload set before any
        // address gives "null " followed by the text.
        java.util.List<String> sent = new java.util.ArrayList<String>();
        ClassLoader loader = Phone.class.getClassLoader();
        // A one-element array lets the lambda keep the address between the setAddress and
        // setPayloadText calls.
        String[] address = new String[1];
        Object message = java.lang.reflect.Proxy.newProxyInstance(loader,
                new Class<?>[] {javax.wireless.messaging.TextMessage.class}, (p, m, a) -> {
                    if (m.getName().equals("setAddress")) {
                        address[0] = (String) a[0];
                    } else if (m.getName().equals("setPayloadText")) {
                        sent.add(address[0] + " " + a[0]);
                    }
                    // send, close and every other call do nothing, so the text is already recorded
                    // when setPayloadText runs, whether or not it is ever sent.
                    return null;
                });
        Object connection = java.lang.reflect.Proxy.newProxyInstance(loader,
                new Class<?>[] {javax.wireless.messaging.MessageConnection.class},
                (p, m, a) -> m.getName().equals("newMessage") ? message : null);
        Object transport = java.lang.reflect.Proxy.newProxyInstance(loader,
                new Class<?>[] {org.microemu.microedition.io.ConnectorDelegate.class},
                (p, m, a) -> m.getName().equals("open") ? connection : null);
        // Registered for the whole JVM: from now on, opening an "sms" URL reaches this transport's
        // open.
        org.microemu.microedition.ImplFactory.registerGCF("sms", transport);
        return sent;
    }

    /** What paint draws, as 176x208 RGB pixels. */
    static int[] shot() {
        // The size 176x208 is hard-coded here and in pixel; paint runs on the calling thread,
        // separate from the loop's own painting.
        Image image = Image.createImage(176, 208);
        screen.paint(image.getGraphics());
        int[] rgb = new int[176 * 208];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        return rgb;
    }

    static int pixel(int[] rgb, int x, int y) {
        // Rows are 176 pixels wide and the mask drops alpha; for example (88,80) reads index
        // 80*176+88 = 14168.
        return rgb[y * 176 + x] & 0xffffff;
    }

    static int active(Sprite[] pool) {
        int n = 0;
        for (int i = 0; i < pool.length; i++) {
            // Null slots are skipped, so a pool that is not yet filled counts as zero.
            if (pool[i] != null && pool[i].active) {
                n++;
            }
        }
        return n;
    }

    /** A GameScreen of its own, not started, for driving one rule by hand. */
    static GameScreen idle() {
        start();
        // This screen is never shown; resetState and then advanceLevel prepare it, so tests can
        // use its pools and tables right away.
        GameScreen idle = new GameScreen(dragon);
        call(idle, "resetState");
        call(idle, "advanceLevel");
        return idle;
    }

    /** One of GameScreen's private fields. */
    static Object field(GameScreen target, String name) {
        try {
            // getDeclaredField finds only fields declared on GameScreen itself; a wrong name
            // surfaces as a RuntimeException that wraps NoSuchFieldException.
            java.lang.reflect.Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs one of GameScreen's private steps, as the game loop would. */
    static Object call(GameScreen target, String name, Object... args) {
        // Methods are matched by name and argument count only, so the first one of that arity in
        // reflection order is used; an exception thrown inside the step arrives wrapped twice,
        // InvocationTargetException inside RuntimeException.
        for (Method m : GameScreen.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }
}
