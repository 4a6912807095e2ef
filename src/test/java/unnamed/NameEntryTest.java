/*
 * Drives a game from the splash screen into name entry (screen 8) with scripted keypad presses and
 * checks the typed name, its pending letter and its length limit, sending each key as a press
 * followed by a release.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameEntryTest {

    private static void keys(GameRoot game, String codes) {
        for (int i = 0; i < codes.length(); i++) {
            char c = codes.charAt(i);
            // S select, B back, D down; other chars are their own key codes.
            int code = c == 'S' ? -5 : c == 'B' ? -7 : c == 'D' ? -2 : c;
            game.keyPressed(code);
            game.keyReleased(code);
        }
    }

    private static GameRoot nameEntry() {
        GameRoot game = TestDevice.game();
        keys(game, "SSDS");
        assertEquals(8, game.screen);
        return game;
    }

    @Test
    public void typedNameIsAcceptedAndAnEmptyOneRefused() {
        GameRoot game = nameEntry();
        // Six presses of '*' remove the six letters of the starting text "Player", so select meets
        // an empty name and the screen stays at 8.
        keys(game, "******S");
        assertEquals("an empty name is refused", 8, game.screen);
        // '2' starts a pending 'a', '3' commits it and starts its own pending letter, and '*'
        // drops that, leaving the name "a".
        keys(game, "23*S");
        assertEquals(4, game.screen);
        game.switchState(3);
        assertArrayEquals("a".toCharArray(), game.model.getItems()[0][0]);

        keys(game, "SDS3B");
        assertEquals("back leaves the name as it was", 4, game.screen);
        game.switchState(3);
        assertArrayEquals("a".toCharArray(), game.model.getItems()[0][0]);
    }

    @Test
    public void pendingLetterCyclesIsCommittedAndStopsAtMaxLength() {
        GameRoot game = nameEntry();
        // Key 7 cycles p, q, r, s, so four presses leave 's' pending on key '7' at index 3, held
        // apart from the committed text.
        keys(game, "7777");
        assertArrayEquals("Player".toCharArray(), game.text);
        assertArrayEquals("s".toCharArray(), game.suffixText);
        assertEquals('7', game.cursorStart);
        assertEquals(3, game.cursorEnd);
        keys(game, "77");
        assertArrayEquals("q".toCharArray(), game.suffixText);
        keys(game, "8");
        assertArrayEquals("Playerq".toCharArray(), game.text);
        assertArrayEquals("Playerqt".toCharArray(), game.items[0]);
        // After '9' and '*' the text has taken the 't', and no letter is pending, as cursorEnd -1
        // shows.
        keys(game, "9*");
        assertArrayEquals("Playerqt".toCharArray(), game.text);
        assertEquals(-1, game.cursorEnd);
        keys(game, "2S");
        assertArrayEquals("maxLength stops the text growing", "Playerqt".toCharArray(), game.text);
    }
}
