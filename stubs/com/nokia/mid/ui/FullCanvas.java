/*
 * Has no KEY_SOFTKEY constants, unlike Nokia's FullCanvas.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia UI's FullCanvas, which no registry serves: a MIDP 2.0 Canvas in full-screen
 * mode, so the game gets the whole display and the soft keys reach keyPressed.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
