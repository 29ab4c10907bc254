/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.FullCanvas, which no registry serves.
 * A Canvas that covers the whole screen: it turns on MIDP 2.0 full-screen mode as it is made,
 * so getWidth and getHeight give the full screen and every key, the soft keys too, reaches
 * keyPressed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    /** Key code of the left soft key. */
    public static final int KEY_SOFTKEY1 = -6;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
