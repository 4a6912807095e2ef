/*
 * Runs a game MIDlet on a test device through start, pause, show, a resume key and destroy,
 * checking the loop thread and the game state at each step. The test compares the thread set
 * before and after startApp to find the single loop thread, then waits for screen 1. It then
 * checks three things: a pause clears the held input, the loop stops ticking until the key press
 * resumes it, and destroy ends the thread and frees the player's arrays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class LifeCycleTest {

    @Test
    public void startPauseWakeResumeAndDestroy() throws Exception {
        TestDevice.init();
        Set before = new HashSet(Thread.getAllStackTraces().keySet());
        AppMidlet midlet = new GameMidlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        GameRoot game = AppMidlet.game;
        midlet.startApp();
        // A second startApp must not start a second loop thread, which the assertion in the loop
        // below checks.
        midlet.startApp();
        Set started = new HashSet(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        Thread loop = null;
        for (Iterator i = started.iterator(); i.hasNext();) {
            Thread t = (Thread) i.next();
            // Only new threads with the default Thread-N name count as the loop; new threads with
            // other names are ignored.
            if (t.getName().startsWith("Thread-")) {
                assertNull("the loop thread starts once", loop);
                loop = t;
            }
        }
        assertTrue(loop.isAlive());
        // Polls up to 100 times, 20 ms apart (about two seconds), for the game to reach screen 1.
        for (int i = 0; i < 100 && game.screen != 1; i++) Thread.sleep(20);
        assertEquals(1, game.screen);

        game.upHeld = true;
        midlet.pauseApp();
        assertEquals(1 /* PAUSED */, ((GameLoop) game).state);
        assertFalse("onPause clears the player's inputs", game.upHeld);
        game.showNotify();
        assertEquals(3 /* SIGNALED */, ((GameLoop) game).state);
        // 1600 ms is long enough for the menu to appear if the loop were still ticking behind the
        // pause.
        Thread.sleep(1600);
        assertFalse("the splash does not tick behind the pause screen", game.menuVisible);
        game.keyPressed(-5);
        assertEquals(0 /* RUNNING */, ((GameLoop) game).state);
        assertEquals("the resume key is only a resume", 1, game.screen);
        for (int i = 0; i < 150 && !game.menuVisible; i++) Thread.sleep(20);
        assertTrue("the loop ticks again after the resume", game.menuVisible);

        midlet.destroyApp(true);
        loop.join(2000);
        assertFalse(loop.isAlive());
        assertNull("onDestroy releases the player's arrays", game.getPointX());
    }
}
