package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Top of the game canvas chain: the canvas takes the whole screen.
 */
public abstract class ScreenCanvas extends Canvas {

    protected ScreenCanvas() {
        // Set in the constructor so every canvas down the chain starts full screen.
        setFullScreenMode(true);
    }
}
