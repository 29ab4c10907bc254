/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics, which no registry serves.
 * Only what FireFight calls: drawing an image as it is or mirrored left to right.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /** Manipulation that mirrors the image left to right. */
    int FLIP_HORIZONTAL = 0x2000;

    /** Draws img at (x, y) with the anchor; manipulation is 0 or FLIP_HORIZONTAL. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
