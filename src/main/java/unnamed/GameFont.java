package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's font: the MIDP system font, drawn in black.
 */
public class GameFont {

    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public int measure(char[] chars, int off, int len) {
        return this.font.charsWidth(chars, off, len);
    }

    public int getHeight() {
        return this.font.getHeight();
    }

    /**
     * Anchor bit 256 marks the hint lines; it is no MIDP anchor and is masked off.
     */
    public void drawText(Graphics g, char[] chars, int off, int len, int x, int y, int anchor) {
        g.setFont(this.font);
        // The colour is set on every call because callers change it; drawLabel fills in white just
        // before.
        g.setColor(0);
        // drawChars refuses anchors it does not know, so bit 256 has to be cleared first.
        g.drawChars(chars, off, len, x, y, anchor & ~256);
    }
}
