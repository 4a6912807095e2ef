package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What the menu screens read: the screen's size, the current screen's layout values, the list
 * table, the skin, the cursor and the font.
 */
public abstract class BaseScreen extends TextEditor {

    int height;

    /** Height of the band the background image is clipped to. */
    int bandHeight;

    int menuType;

    /** The stacked entries of menu types 1 and 2 end here. */
    int bottomY;

    /**
     * Eight ints a list slot: [0] first visible row or line, [1] count, [2] visible count, [3]
     * row pitch in pixels.
     */
    int[] listTable = new int[8];

    int listSlot;

    /** Sound and vibration. */
    boolean[] optionStates = new boolean[] { true, true };

    boolean[] itemMarked;

    char[][] hintLines;

    Image logo;

    /** Shows the splash's text box. */
    boolean menuVisible;

    char[] leftLabel;

    char[] rightLabel;

    FrameSet frameSkin;

    AnimCursor cursorSprite;

    GameFont font;

    protected BaseScreen() {
        this.width = getWidth();
        // Below PlayerSprite getHeight() is the game's own; super reaches the canvas.
        this.height = super.getHeight();
        // Half the screen, so a 320-pixel screen clips the background to 160.
        this.bandHeight = this.height >> 1;
    }

    public final GameFont getFont() {
        return this.font;
    }

    /**
     * The screen less the soft key bar.
     */
    public final int getContentHeight() {
        // The label box of drawSoftKeys starts at height - font height - 2, and this stops a pixel
        // above it. A 14-pixel font on a 320-pixel screen gives 303.
        return this.height - getFont().getHeight() - 3;
    }

    public final int getScrollIndex() {
        // listSlot << 3 is the first int of the slot.
        return this.listTable[this.listSlot << 3];
    }

    public final int getVisibleCount() {
        return this.listTable[(this.listSlot << 3) + 2];
    }

    public final boolean isAtTop() {
        return getScrollIndex() == 0;
    }

    public final boolean isAtBottom() {
        // Also true when the whole list fits on one page.
        return getScrollIndex() + getVisibleCount() >= this.listTable[(this.listSlot << 3) + 1];
    }

    /**
     * Fills the current list slot, scrolled to the top.
     */
    protected final void setList(int count, int visible, int pitch) {
        int slot = this.listSlot << 3;
        this.listTable[slot] = 0;
        this.listTable[slot + 1] = count;
        this.listTable[slot + 2] = visible;
        this.listTable[slot + 3] = pitch;
    }

    /**
     * Moves the first visible row by step, kept between the top and the last full page.
     */
    protected final void scrollList(int step) {
        int slot = this.listSlot << 3;
        // The last first row that still fills a page, or 0 when the list fits. With 10 rows and 4
        // visible, the first row runs from 0 to 6.
        int last = Math.max(0, this.listTable[slot + 1] - this.listTable[slot + 2]);
        this.listTable[slot] = Math.max(0, Math.min(last, this.listTable[slot] + step));
    }

    /** Marker shown while more lies above. */
    public final char[] getTitleText() {
        return getString(19, getStringTable(), 0);
    }

    /** Marker shown while more lies below. */
    public final char[] getFooterText() {
        return getString(20, getStringTable(), 0);
    }

    /**
     * Draws the soft key labels in the bottom corners; null draws none.
     */
    public final void drawSoftKeys(Graphics g, char[] left, char[] right) {
        // One pixel up, so the label box, which starts a pixel above the text, ends at the bottom
        // edge.
        int y = this.height - getFont().getHeight() - 1;
        if (left != null) drawLabel(g, left, 0, y, false);
        if (right != null) drawLabel(g, right, this.width, y, true);
    }

    /**
     * Draws text on a white box whose left edge, or right edge when right is set, stands at x.
     */
    protected final void drawLabel(Graphics g, char[] text, int x, int y, boolean right) {
        // Two pixels of padding on each side.
        int w = getFont().measure(text, 0, text.length) + 4;
        int left = right ? x - w : x;
        g.setColor(0xFFFFFF);
        g.fillRect(left, y - 1, w, getFont().getHeight() + 2);
        getFont().drawText(g, text, 0, text.length, left + 2, y, Graphics.TOP | Graphics.LEFT);
    }
}
