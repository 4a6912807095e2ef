/*
 * Paints menu screens from a MenuModel, choosing a layout by the model's type: a centred list of
 * lines, stacked or scrolling framed entries, a white logo splash, or a logo above a background.
 * Every layout builds boxes with drawFrame, which fills a white panel with black edges and stamps
 * skin pieces at its corners. All spacing comes from helpers derived from the font height. Scroll
 * position, visible line count and the up and down indicator texts come from inherited getters.
 * wrapText prepares the wrapped char rows that the painter later draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuScreen extends BaseScreen {

   /**
    * Height of the vertical area that the list layouts centre within or clip to; this class reads
    * it but does not set it.
    */
   int areaHeight;

    /**
     * Resets the clip to the full screen, then picks a layout from model.getType(); an unmatched
     * type paints nothing. screenId matters only in the framed-entry layouts: 22 gives inset rows
     * with an on/off label, and 6 marks rows flagged in itemMarked.
     */
    public final void paintScreen(Graphics g, MenuModel model, int screenId) {
        g.setClip(0, 0, this.width, this.height);
        switch (model.getType()) {
        // Single list built from the first item row, centred vertically in areaHeight below the
        // optional title block.
        case -10:
        case -3: {
            paintBackground(g);
            int t = 0;
            if (model.getTitle() != null) t = drawTextBlock(g, model.getTitle(), 0);
            int listH;
            // listH covers at most getVisibleCount() lines at lineHeight each, minus the trailing
            // 3-pixel gap. With font height 12 and 4 visible lines: 4*15-3 = 57.
            if (model.getItems()[0].length > getVisibleCount()) {
                listH = (getVisibleCount() * lineHeight()) - 3;
            } else {
                listH = (model.getItems()[0].length * lineHeight()) - 3;
            }
            // Centres the list under the title: t=40, areaHeight=100 and listH=57 give i = 40 +
            // (43>>1) = 61, and the frame reaches 3 pixels beyond it on each side.
            int i = t + ((this.areaHeight - listH) >> 1);
            drawFrame(g, 0, i - 3, this.width, listH + 6, false);
            // Clipping to the frame keeps the list text inside it.
            g.setClip(0, i - 3, this.width, (listH + 6) - 1);
            drawLines(g, getFont(), model.getItems()[0], 0, i, this.width, getScrollIndex(), getVisibleCount(), true);
            g.setClip(0, 0, this.width, this.height);
            int w = getFont().measure(getTitleText(), 0, getTitleText().length);
            // Shift binds looser than minus, so this is (width - w) / 2; width 176 and w 40 give x
            // = 68.
            int x = this.width - w >> 1;
            int footerY = (this.areaHeight - getFont().getHeight()) + t;
            // The up indicator shows only when not at the top, the down one only when not at the
            // bottom.
            if (!isAtTop()) {
                drawFrame(g, x - 3, t, w + 6, getFont().getHeight(), false);
                getFont().drawText(g, getTitleText(), 0, getTitleText().length, x, t, 20);
            }
            if (!isAtBottom()) {
                drawFrame(g, x - 3, footerY, w + 6, getFont().getHeight(), false);
                getFont().drawText(g, getFooterText(), 0, getFooterText().length, x, footerY, 20);
            }
            drawSoftKeys(g, this.leftLabel, this.rightLabel);
            return;
        }
        // Framed multi-line entries. menuType 4, 5 and 6 use the scrolling list further down,
        // menuType 1 and 2 use the bottom-anchored stack. Any other menuType paints only the
        // background, without soft keys.
        case -9:
        case -8:
        case -5:
        case -4:
        case -2: {
            paintBackground(g);
            int t = 0;
            if (this.menuType != 6 && this.menuType != 4 && this.menuType != 5) {
                if (this.menuType != 1 && this.menuType != 2) break;
                // entries are stacked towards bottomY; the title moves up once it reaches bottomY
                int titleEnd = drawTextBlock(null, model.getTitle(), 0);
                int titleY;
                // titleY is zero or negative here; bottomY 80 and titleEnd 100 give -20.
                if (this.bottomY <= titleEnd) {
                    titleY = this.bottomY - titleEnd;
                } else {
                    titleY = 0;
                }
                if (this.bottomY > titleEnd) {
                    int y = titleEnd + lineHeight();
                    int menuW = panelWidth();
                    int fitting = 0;
                    // room starts 3 larger because every entry is charged its blockHeight plus 3.
                    // With room 100 and block heights 30 and 42: 100-33=67, then 67-45=22, so both
                    // fit.
                    int room = this.bottomY - y + 3;
                    for (int j = 0; j < model.getItems().length && (room -= blockHeight(model.getItems()[j].length) + 3) >= 0; j++) {
                        fitting++;
                    }
                    if (fitting != model.getItems().length) {
                        // the first entry that does not fit is drawn ending at bottomY
                        int y2 = this.bottomY - blockHeight(model.getItems()[fitting].length);
                        drawFrame(g, this.width - menuW >> 1, y2, menuW, blockHeight(model.getItems()[fitting].length), false);
                        // Skips the frame's 3-pixel top padding before the text rows.
                        y2 += 3;
                        for (int k = 0; k < model.getItems()[fitting].length; k++) {
                            getFont().drawText(g, model.getItems()[fitting][k], 0, model.getItems()[fitting][k].length, this.width >> 1, y2, 17);
                            y2 += getFont().getHeight();
                        }
                    }
                    // Each entry advances y by 3 + lines*fontHeight + 6 = blockHeight + 3, the
                    // same cost the fitting loop charged.
                    for (int j = 0; j < fitting; j++) {
                        drawFrame(g, this.width - menuW >> 1, y, menuW, blockHeight(model.getItems()[j].length), false);
                        y += 3;
                        for (int k = 0; k < model.getItems()[j].length; k++) {
                            getFont().drawText(g, model.getItems()[j][k], 0, model.getItems()[j][k].length, this.width >> 1, y, 17);
                            y += getFont().getHeight();
                        }
                        y += 6;
                    }
                }
                // Drawn last at titleY, which is 0 whenever entries were drawn.
                drawTextBlock(g, model.getTitle(), titleY);
                break;
            }
            // Scrolling list for menuType 4, 5 and 6.
            if (model.getTitle() != null) t = drawTextBlock(g, model.getTitle(), 0);
            if (model.getItems() != null) {
                // Space left for rows under the title and its spacing; type -9 gives up one more
                // row.
                int listH = getContentHeight() - t - lineHeight() - (model.getType() == -9 ? rowHeight() : 0);
                int upY = t + 3;
                int y = t + lineHeight();
                boolean showUp = false;
                boolean showDown = false;
                // Whole rows only: listH 110 with rowHeight 21 (font 12) gives 5.
                int visibleRows = listH / rowHeight();
                int count = model.getItemCount();
                int clipTop = y;
                int clipH;
                // Type -9 clips to areaHeight from clipTop; the others clip to 3 pixels above the
                // content bottom.
                if (model.getType() == -9) {
                    clipH = this.areaHeight;
                } else {
                    clipH = getContentHeight() - 3 - clipTop;
                }
                // Types other than -8 and -9 scroll by the selection stored in element 7 of the
                // int array at model.data[0].
                if (model.getType() != -8 && model.getType() != -9) {
                    if (count > visibleRows) {
                        // Once the items overflow, both indicators show whatever the position.
                        showDown = true;
                        showUp = true;
                        int selected = ((int[]) model.data[0])[7];
                        // keep the selected row around the middle of the list
                        if (rowHeight() * selected > listH >> 1) {
                            int scroll = rowHeight() * (selected - (visibleRows >> 1) + 1);
                            int maxScroll = (count - visibleRows) * rowHeight();
                            if (scroll < maxScroll) {
                                y -= scroll;
                            } else {
                                y -= maxScroll;
                            }
                        }
                    }
                } else {
                    // Types -8 and -9 scroll by listTable instead. listSlot picks a group of 8
                    // values, and values 0 and 3 of that group multiply to the pixel offset.
                    int slot = this.listSlot << 3;
                    y -= this.listTable[slot] * this.listTable[slot + 3];
                    if (!isAtTop()) showUp = true;
                    if (!isAtBottom()) showDown = true;
                }
                // Shortens the clip so it ends 3 pixels above downY, where the down indicator is
                // drawn.
                if (model.getType() == -9 && showDown) {
                    clipH -= lineHeight() + 3;
                }
                g.setClip(0, clipTop, this.width, clipH);
                int menuW = panelWidth();
                for (int j = 0; j < model.getItems().length; j++) {
                    // Only type -2 highlights, which makes drawFrame add the cursor sprite.
                    boolean selected = model.getSelectedIndex() == j && model.getType() == -2;
                    // Screen 22 uses frames inset 10 pixels with left-aligned text. String 26 or
                    // 27 is drawn right-aligned on the first line, chosen by optionStates[j].
                    if (screenId == 22) {
                        drawFrame(g, 10, y, this.width - 20, blockHeight(model.getItems()[j].length), selected);
                        y += 3;
                        char[] state = getString(27, getStringTable(), 0);
                        if (this.optionStates[j]) {
                            state = getString(26, getStringTable(), 0);
                        }
                        getFont().drawText(g, state, 0, state.length, this.width - 10 - 3, y, 24);
                        for (int k = 0; k < model.getItems()[j].length; k++) {
                            getFont().drawText(g, model.getItems()[j][k], 0, model.getItems()[j][k].length, 25, y, 20);
                            y += getFont().getHeight();
                        }
                    } else {
                        drawFrame(g, this.width - menuW >> 1, y, menuW, blockHeight(model.getItems()[j].length), selected);
                        y += 3;
                        for (int k = 0; k < model.getItems()[j].length; k++) {
                            getFont().drawText(g, model.getItems()[j][k], 0, model.getItems()[j][k].length, this.width >> 1, y, 17);
                            y += getFont().getHeight();
                        }
                        // Screen 6 adds a mark at the right edge of rows flagged in itemMarked.
                        if (screenId == 6 && this.itemMarked[j]) {
                            this.frameSkin.draw(g, 8, -1, ((this.width + menuW) >> 1) - 15, y);
                        }
                    }
                    // Gap after each entry; with the 3-pixel top offset, a one-line entry advances
                    // exactly rowHeight.
                    y += 6;
                }
                // The indicators lie outside the list clip, so the full clip is restored first.
                g.setClip(0, 0, this.width, this.height);
                int w = getFont().measure(getTitleText(), 0, getTitleText().length);
                int x = this.width - w >> 1;
                int downY;
                // For -9 the down indicator sits one line above the bottom of areaHeight;
                // otherwise it sits at the content bottom.
                if (model.getType() == -9) {
                    downY = clipTop + this.areaHeight - lineHeight();
                } else {
                    downY = getContentHeight();
                }
                if (showUp) {
                    drawFrame(g, x - 3, upY, w + 6, getFont().getHeight(), false);
                    getFont().drawText(g, getTitleText(), 0, getTitleText().length, x, upY, 20);
                }
                if (showDown) {
                    drawFrame(g, x - 3, downY, w + 6, getFont().getHeight(), false);
                    getFont().drawText(g, getFooterText(), 0, getFooterText().length, x, downY, 20);
                }
                // Type -9 adds a panel two lines high at the screen bottom. A single hint line is
                // moved down half a font height to sit in its middle.
                if (model.getType() == -9) {
                    int hintY = this.height - blockHeight(2);
                    drawFrame(g, this.width - panelWidth() >> 1, hintY, panelWidth(), blockHeight(2), false);
                    hintY += 3;
                    if (this.hintLines.length == 1) {
                        hintY += getFont().getHeight() >> 1;
                    }
                    for (int j = 0; j < this.hintLines.length; j++) {
                        getFont().drawText(g, this.hintLines[j], 0, this.hintLines[j].length, this.width >> 1, hintY, 273);
                        hintY += getFont().getHeight();
                    }
                }
            }
            drawSoftKeys(g, this.leftLabel, this.rightLabel);
            return;
        }
        // White splash with the logo centred. When menuVisible, the first item's lines are listed
        // at the bottom, with no frame if the first line is empty.
        case -7: {
            g.setColor(16777215);
            g.fillRect(0, 0, this.width, this.height);
            g.drawImage(this.logo, (this.width >> 1) - (this.logo.getWidth() >> 1), (this.height >> 1) - (this.logo.getHeight() >> 1), 20);
            if (this.menuVisible) {
                // Leaves 6 pixels below the lines: font 12, 2 lines and height 208 give y2 =
                // 208-24-6 = 178.
                int y2 = (this.height - (getFont().getHeight() * model.getItems()[0].length)) - 6;
                if (model.getItems()[0][0].length > 0) drawFrame(g, 0, y2 - 3, this.width, (getFont().getHeight() * model.getItems()[0].length) + 6, false);
                drawLines(g, getFont(), model.getItems()[0], 0, y2, this.width, getScrollIndex(), getVisibleCount(), true);
            }
            drawSoftKeys(g, this.leftLabel, this.rightLabel);
            return;
        }
        // Black screen with the logo image at the top and, if present, the background image right
        // below it, then the same bottom list as the splash.
        case -6: {
            g.setColor(0);
            g.fillRect(0, 0, this.width, this.height);
            g.drawImage(getLogoImage(), (this.width - getLogoImage().getWidth()) >> 1, 0, 20);
            if (getBackgroundImage() != null) g.drawImage(getBackgroundImage(), (this.width - getBackgroundImage().getWidth()) >> 1, getLogoImage().getHeight(), 20);
            int y2 = (this.height - (getFont().getHeight() * model.getItems()[0].length)) - 6;
            if (model.getItems()[0][0].length > 0) drawFrame(g, 0, y2 - 3, this.width, (getFont().getHeight() * model.getItems()[0].length) + 6, false);
            drawLines(g, getFont(), model.getItems()[0], 0, y2, this.width, getScrollIndex(), getVisibleCount(), true);
            drawSoftKeys(g, this.leftLabel, this.rightLabel);
            return;
        }
        default:
            break;
        }
    }

    /**
     * Clears to black and draws the background centred, but clipped to a band bandHeight tall in
     * the vertical middle. The full clip is then restored for the caller.
     */
    private void paintBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        if (getBackgroundImage() != null) {
            g.setClip(0, (this.height - this.bandHeight) >> 1, this.width, this.bandHeight);
            g.drawImage(getBackgroundImage(), (this.width - getBackgroundImage().getWidth()) >> 1, (this.height - getBackgroundImage().getHeight()) >> 1, 20);
            g.setClip(0, 0, this.width, this.height);
        }
    }

    /**
     * Line pitch used by titles and plain lists: font height plus 3.
     */
    protected final int lineHeight() {
        return getFont().getHeight() + 3;
    }

    /**
     * Pitch of a one-line entry in the scrolling list: blockHeight(1) plus the 3-pixel gap charged
     * per entry.
     */
    protected final int rowHeight() {
        return getFont().getHeight() + 9;
    }

    /**
     * Frame height for a number of text lines, with 3 pixels of padding above and below.
     */
    protected final int blockHeight(int lines) {
        return (getFont().getHeight() * lines) + 6;
    }

    /**
     * Three quarters of the screen width, used for title blocks and wide wrapping.
     */
    private final int menuWidth() {
        return (this.width * 3) >> 2;
    }

    /**
     * Starts the frame one lineHeight below y, one line taller than the text, and centres lines
     * from half a line inside it. Returns the y after the block plus half a line. With lineHeight
     * 15, 2 lines and y 0: frame at 15 with height 45, text at 22 and 37, and the return is 52+7 =
     * 59.
     */
    protected final int drawTextBlock(Graphics g, char[][] wrapped, int y) {
        y += lineHeight();
        int w = menuWidth();
        int h = (wrapped.length + 1) * lineHeight();
        if (g != null) drawFrame(g, this.width - w >> 1, y, w, h, false);
        y += lineHeight() >> 1;
        for (int j = 0; j < wrapped.length; j++) {
            if (g != null) getFont().drawText(g, wrapped[j], 0, wrapped[j].length, this.width >> 1, y, 17);
            y += lineHeight();
        }
        return (y + (lineHeight() >> 1));
    }

    /**
     * Two black rectangles form a cross-shaped backing, inset by sizes[5] horizontally and
     * sizes[6] vertically. Two white rectangles 1 pixel inside them form the fill. Skin frames 0
     * to 3 are then drawn at the four corner points.
     */
    protected final void drawFrame(Graphics g, int x, int y, int w, int h, boolean selected) {
        short[] sizes = this.frameSkin.getData();
        short horizontalTile = sizes[5];
        short verticalTile = sizes[6];
        g.setColor(0);
        g.fillRect(x, y + verticalTile, w, h - (verticalTile << 1));
        g.fillRect(x + horizontalTile, y, w - (horizontalTile << 1), h);
        g.setColor(16777215);
        g.fillRect(x + 1, y + verticalTile, w - 2, h - (verticalTile << 1));
        g.fillRect(x + horizontalTile, y + 1, w - (horizontalTile << 1), h - 2);
        this.frameSkin.draw(g, 0, -1, x, y);
        this.frameSkin.draw(g, 1, -1, x + w, y);
        this.frameSkin.draw(g, 2, -1, x, y + h);
        this.frameSkin.draw(g, 3, -1, x + w, y + h);
        // Widens the clip to the whole screen so the cursor shows outside list clips, then
        // restores the caller's clip.
        if (selected) {
            int cX = g.getClipX();
            int cY = g.getClipY();
            int cW = g.getClipWidth();
            int cH = g.getClipHeight();
            g.setClip(0, 0, this.width, this.height);
            this.cursorSprite.drawAt(g, x, y + (h >> 1));
            g.setClip(cX, cY, cW, cH);
        }
    }

    /**
     * Two thirds of the screen width; 176 gives 117.
     */
    public final int panelWidth() {
        return (this.width << 1) / 3;
    }

    /**
     * Chooses the wrap width before calling Strings.wrap. Wide text uses menuWidth-6. Type -2 uses
     * width-50 on screen 22, matching its inset frames and state label, or panelWidth-30 on other
     * screens. Anything else uses width-6.
     */
    public final char[][] wrapText(char[] text, char[][] out, int screenType, int screenId, boolean wide) {
        int wrapWidth;
        if (wide) {
            wrapWidth = menuWidth() - 6;
        } else if (screenType == -2) {
            if (screenId == 22) {
                wrapWidth = this.width - 50;
            } else {
                wrapWidth = panelWidth() - 30;
            }
        } else {
            wrapWidth = this.width - 6;
        }
        return Strings.wrap(getFont(), text, wrapWidth, out);
    }

    /**
     * Draws up to maxLines lines from offset at font height + 3 pitch, centring each within availW
     * when asked. Returns the y after the last line, or startY if offset is past the end.
     */
    protected final int drawLines(Graphics g, GameFont font, char[][] lines, int x, int startY, int availW, int offset, int maxLines, boolean centered) {
        int target = offset;
        int y = startY;
        int count = 0;
        for (int i = offset; i < lines.length && count < maxLines; i++) {
            int dx = x;
            if (centered) dx += (availW - font.measure(lines[target], 0, lines[target].length)) >> 1;
            font.drawText(g, lines[target], 0, lines[target].length, dx, y, 20);
            y += font.getHeight() + 3;
            target++;
            count++;
        }
        return y;
    }

    public abstract int getTopMargin();

    /**
     * Images supplied by subclasses for the logo and background layouts.
     */
    protected abstract Image getLogoImage();

    protected abstract Image getBackgroundImage();
}
