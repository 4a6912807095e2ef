/*
 * Ties the MIDlet lifecycle to one GameRoot canvas kept in static fields: construction shows it,
 * start and pause forward to it, and destroy stops and wakes it before onDestroy.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class AppMidlet extends MIDlet {

    public static AppMidlet instance;

    public static GameRoot game;

    public AppMidlet(GameRoot game) {
        instance = this;
        AppMidlet.game = game;
        Display.getDisplay(this).setCurrent(game);
    }

    protected void startApp() {
        game.start();
    }

    protected void pauseApp() {
        game.pause();
    }

    public void destroyApp(boolean unconditional) {
        // running is cleared before wake so anything wake releases already sees the stop request.
        game.running = false;
        game.wake();
        game.onDestroy();
    }
}
