/*
 * Tests menu navigation, help scrolling and text wrapping on a test device by feeding key codes to
 * the game canvas. Each key is pressed, released and then followed by a paint into an off-screen
 * image before the next key. The options screen flips its states and the -7 key returns to screen
 * 4. Help scrolling clamps at the last page. Wrap fills each line greedily and cuts a word that is
 * too wide.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class MenuTest {

    private static void keys(GameRoot game, int[] codes) {
        Image screen = Image.createImage(game.width, game.height);
        for (int i = 0; i < codes.length; i++) {
            game.keyPressed(codes[i]);
            game.keyReleased(codes[i]);
            game.paint(screen.getGraphics());
        }
    }

    @Test
    public void mainMenuOpensOptionsWhoseStatesFlipAndBackReturns() {
        GameRoot game = TestDevice.game();
        keys(game, new int[] { -5, -5 });
        assertEquals(4, game.screen);
        // Two -2 presses and a -5 from screen 4 open the options screen, 22.
        keys(game, new int[] { -2, -2, -5 });
        assertEquals(22, game.screen);
        keys(game, new int[] { -2, -5 });
        assertTrue(game.optionStates[0]);
        assertFalse(game.optionStates[1]);
        keys(game, new int[] { -5 });
        assertTrue(game.optionStates[1]);
        keys(game, new int[] { -7 });
        assertEquals(4, game.screen);
    }

    @Test
    public void helpScrollsToTheLastPageAndBack() {
        GameRoot game = TestDevice.game();
        keys(game, new int[] { -5, -5, -2, -2, -2, -5 });
        assertEquals(5, game.screen);
        int lines = game.listTable[1];
        int visible = game.getVisibleCount();
        assertTrue(visible > 0 && lines > visible);
        assertTrue(game.isAtTop());
        assertFalse(game.isAtBottom());
        keys(game, new int[] { -1 });
        assertEquals(0, game.getScrollIndex());
        // Pressing down lines + 3 times overshoots the end, so the scroll index must clamp at
        // lines - visible.
        for (int i = 0; i < lines + 3; i++) keys(game, new int[] { -2 });
        assertEquals(lines - visible, game.getScrollIndex());
        assertTrue(game.isAtBottom());
        assertFalse(game.isAtTop());
    }

    @Test
    public void wrapBreaksAtSpacesAndCutsAWordWiderThanTheLine() {
        TestDevice.init();
        GameFont font = new GameFont();
        char[] text = "aa bb cc".toCharArray();
        // The width fits exactly "aa bb", so "cc" cannot join the first line and starts the
        // second.
        int width = font.measure("aa bb".toCharArray(), 0, 5);
        char[][] lines = Strings.wrap(font, text, width, null);
        assertEquals(2, lines.length);
        assertArrayEquals("aa bb".toCharArray(), lines[0]);
        assertArrayEquals("cc".toCharArray(), lines[1]);

        // "abcdef" has no space and is wider than the width of three chars, so it is cut after
        // "abc" and "def" goes on the next line, after the two lines passed in.
        char[][] cut = Strings.wrap(font, "abcdef".toCharArray(), font.measure("abc".toCharArray(), 0, 3), lines);
        assertEquals("the lines already in out come first", 4, cut.length);
        assertArrayEquals("abc".toCharArray(), cut[2]);
        assertArrayEquals("def".toCharArray(), cut[3]);
    }
}
