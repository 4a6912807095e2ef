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

    Hitbox font;

    protected BaseScreen() {
        this.width = getWidth();
        // Below PlayerSprite getHeight() is the game's own; super reaches the canvas.
        this.height = super.getHeight();
        this.bandHeight = this.height >> 1;
    }

    public final Hitbox getFont() {
        return this.font;
    }

    /**
     * The screen less the soft key bar.
     */
    public final int getContentHeight() {
        return this.height - getFont().getHeight() - 3;
    }

    public final int getScrollIndex() {
        return this.listTable[this.listSlot << 3];
    }

    public final int getVisibleCount() {
        return this.listTable[(this.listSlot << 3) + 2];
    }

    public final boolean isAtTop() {
        return getScrollIndex() == 0;
    }

    public final boolean isAtBottom() {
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
     * Draws the soft key labels in the bottom corners, each on a white box; null draws none.
     */
    public final void drawSoftKeys(Graphics g, char[] left, char[] right) {
        int h = getFont().getHeight();
        int y = this.height - h - 1;
        if (left != null) {
            int w = getFont().measure(left, 0, left.length);
            g.setColor(0xFFFFFF);
            g.fillRect(0, y - 1, w + 4, h + 2);
            getFont().drawText(g, left, 0, left.length, 2, y, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null) {
            int w = getFont().measure(right, 0, right.length);
            g.setColor(0xFFFFFF);
            g.fillRect(this.width - w - 4, y - 1, w + 4, h + 2);
            getFont().drawText(g, right, 0, right.length, this.width - 2, y, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
