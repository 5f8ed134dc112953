/*
 * startApp can run again after a pause, so only the first call builds and shows the screen, while
 * every call resumes it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it shows the one GameScreen and hands the phone's pause and resume on to it.
 */
public class Dragon extends MIDlet {
    private GameScreen screen;

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(screen);
        }
        screen.startOrResume();
    }

    protected void pauseApp() {
        // Expects startApp to have run first, since screen stays null until then.
        screen.pause();
    }

    protected void destroyApp(boolean unconditional) {
    }
}
