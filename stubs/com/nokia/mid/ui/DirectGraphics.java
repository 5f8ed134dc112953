/*
 * Declares only drawImage, unlike Nokia's fuller interface.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for Nokia UI's DirectGraphics: drawImage with a manipulation, 0 (none), 90, 180 or
 * 270 (rotations counter-clockwise) or 8192 (horizontal flip).
 */
public interface DirectGraphics {
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
