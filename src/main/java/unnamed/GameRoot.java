/*
 * Runs the game on one thread and draws every screen from one canvas. run calls tick and repaint
 * about every 40 ms; tick advances the splash timer or, in play, the sub-stepped game step, the
 * shots, hazards, animations and camera. keyPressed, under the same lock as the tick, sends keys
 * to handleKey, which changes screens through switchState. switchState builds the current
 * MenuModel, soft key labels and list slot that paint and handleKey then read. onInit must run
 * first: it loads the font, frame sets and images, builds the pause model and resets the level.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bottom of the canvas chain: the loop, the screens, the keys and the game's hooks.
 * Screens: 0 play, 1 splash, 2 title, 3 game over, 4 main menu, 5 help, 6 items, 7 about,
 * 8 name entry, 10 paused, 22 options.
 */
public class GameRoot extends Behavior {

    // String ids in /strings.txt.
    private static final int PRESS_ANY_KEY = 0;

    /** Play, Name, Options, Help, About, Exit; an entry's name titles the screen it opens. */
    private static final int MAIN_ENTRIES = 1;

    private static final int MENU = 7;

    private static final int SOUND = 8;

    private static final int NAME_TITLE = 10;

    private static final int GAME_OVER = 11;

    private static final int PAUSED = 12;

    private static final int SELECT = 13;

    private static final int BACK = 14;

    private static final int OK = 15;

    private static final int HEALTH = 16;

    private static final int ITEMS = 17;

    private static final int USE = 18;

    private static final int PLAYER = 21;

    private static final int HELP_TEXT = 22;

    /**
     * A count, not a string id: the help text is strings 22 to 25, joined into one scrolling list.
     */
    private static final int HELP_PARAGRAPHS = 4;

    /**
     * Strings 28 to 31, one per entry of ITEM_MODES; the hints at 32 to 35 follow the same order.
     */
    private static final int ITEM_NAMES = 28;

    private static final int ITEM_HINTS = 32;

    /**
     * Strings 36 to 45, ABOUT_ROW_COUNT rows read in sequence.
     */
    private static final int ABOUT_ROWS = 36;

    private static final int ABOUT_ROW_COUNT = 10;

    /** Bearing or kind of shot of each item (Actor.itemModes). */
    private static final int[] ITEM_MODES = new int[] { 8, 0, 1, 9 };

    /** Letters of the keys 2 to 9. */
    private static final String[] KEY_LETTERS = new String[] { "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };

    /**
     * Stays -1 until onInit reaches switchState(1); paint and keyPressed do nothing while it is
     * -1.
     */
    int screen = -1;

    /**
     * The current screen's menu, null during play. handleKey reads its first data entry as an int
     * array whose element 7 is the highlighted row.
     */
    MenuModel model;

    /**
     * Built once in onInit and drawn over any screen while the loop is signaled.
     */
    private MenuModel pausedModel;

    private Image titleImage;

    private Image backgroundImage;

    private FrameSet playerFrames;

    /**
     * Milliseconds since the splash was shown; tick turns the text box on at 1500.
     */
    private int splashTime;

    private long lastTick;

    /**
     * Starts as the PLAYER string. It is replaced only when name entry accepts a name, and the
     * game over screen shows it.
     */
    private char[] name;

    public GameRoot() {
        this.running = true;
    }

    /**
     * Initialises once, then each tick updates the screen, repaints and sleeps; waits while
     * paused, and only repaints while the pause screen is up.
     */
    public void run() {
        // Loading happens before lastTick is read, so load time never becomes the first tick's
        // delta.
        onInit();
        this.lastTick = System.currentTimeMillis();
        while (this.running) {
            synchronized (this) {
                // wait gives up the lock, so keyPressed can enter, change the state and call
                // notifyAll. Checking running every 100 ms lets a stop end the loop even with no
                // notify.
                while (this.running && ((GameLoop) this).state == 1 /* PAUSED */) {
                    try {
                        wait(100);
                    } catch (InterruptedException e) {
                        // Checked again.
                    }
                }
                long now = System.currentTimeMillis();
                int delta = (int) (now - this.lastTick);
                this.lastTick = now;
                // Only the running state advances the game. In the signaled state the loop still
                // repaints, and paint shows the pause model.
                if (((GameLoop) this).state == 0 /* RUNNING */) tick(delta);
            }
            // Painting runs outside the lock. serviceRepaints returns only after paint has run, so
            // each frame is drawn before the 40 ms sleep.
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // Next tick.
            }
        }
    }

    public void onInit() {
        this.font = new GameFont();
        getStringTable();
        this.frameSkin = new FrameSet("/skin.png", "/skin.bin");
        this.cursorSprite = new AnimCursor(new FrameSet("/cursor.png", "/cursor.bin"), 0, true);
        this.playerFrames = new FrameSet("/player.png", "/player.bin");
        this.frameSets = new FrameSet[] { new FrameSet("/objects.png", "/objects.bin") };
        try {
            this.logo = Image.createImage("/logo.png");
            this.titleImage = Image.createImage("/title.png");
            this.backgroundImage = Image.createImage("/background.png");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        // The stacked entries end one line above the soft key bar.
        this.bottomY = getContentHeight() - lineHeight();
        this.name = str(PLAYER);
        this.title = str(NAME_TITLE);
        this.text = new char[0];
        this.suffixText = new char[0];
        // Name entry accepts 1 to 8 characters.
        this.minLength = 1;
        this.maxLength = 8;
        this.pausedModel = new MenuModel(-4, wrapText(str(PAUSED), null, -4, 10, true),
                new char[][][] { wrapText(str(PRESS_ANY_KEY), null, -4, 10, false) });
        // The level and the items must exist before any screen shows, since the items screen reads
        // activeItem and the play screen reads the level.
        onReset();
        switchState(1);
    }

    void tick(int delta) {
        // The cursor animates on every screen, not only in play.
        this.cursorSprite.update(delta);
        if (this.screen == 1) {
            this.splashTime += delta;
            this.menuVisible = this.splashTime >= 1500;
        } else if (this.screen == 0) {
            step(delta);
        }
    }

    /**
     * The frame step of the play.
     */
    private void step(int delta) {
        // Keys are latched once a frame, before all of that frame's sub-steps.
        latchKeys();
        // Steps of at most 20 ms: a run then moves 4096 units a step, never past the 4096-unit
        // window in which PlayerSprite starts down a slope.
        for (int left = delta; left > 0 && this.screen == 0; left -= 20) {
            advance(Math.min(20, left));
            if (this.activeItem == -1) {
                // The item was used up: back to the first one, before the next step or frame.
                this.activeItem = 0;
                this.hasActiveItem = false;
            }
        }
        // The rest updates play state only, so a screen change during the steps skips it.
        if (this.screen != 0) return;
        updateShots(delta);
        updateHazards(delta);
        for (int i = 0; i < this.objectAnim.length; i++) {
            if ((this.objectFlags[i] & 2) != 0) this.objectAnim[i].update(delta);
        }
        // The view is centred on the view point and clamped to the level. For example, a 240-pixel
        // screen and 20 columns give 800 - 240 = 560 at most. A level narrower than the screen
        // gives a negative bound, which max turns to 0.
        this.cameraX = Math.max(0, Math.min(this.cols * 40 - this.width, toPixels(getViewX()) - (this.width >> 1)));
        this.cameraY = Math.max(0, Math.min(this.rows * 40 - this.height, toPixels(getViewY()) - (this.height >> 1)));
        if (this.shakeTime > 0) {
            this.shakeTime -= delta;
            // The sign flips every 40 ms. shakeTime 120 gives 120 / 40 = 3, odd, so -1; 80 gives
            // 2, so +1. The offset is added after clamping, so a shake can show past the level's
            // edge.
            int sign = (this.shakeTime / 40 & 1) == 0 ? 1 : -1;
            this.cameraX += sign * toPixels(this.shakeX);
            this.cameraY += sign * toPixels(this.shakeY);
        }
    }

    protected void paint(Graphics g) {
        if (this.screen == -1) return;
        if (((GameLoop) this).state == 3 /* SIGNALED */) {
            // The overlay is drawn as screen 10 with menu type 1, and the previous type is put
            // back afterwards.
            int kept = this.menuType;
            this.menuType = 1;
            paintScreen(g, this.pausedModel, 10);
            this.menuType = kept;
        } else if (this.screen == 0) {
            paintPlay(g);
        } else {
            paintScreen(g, this.model, this.screen);
        }
    }

    /**
     * The level as plain rectangles, the objects, hazards, shots, the player and its health.
     */
    private void paintPlay(Graphics g) {
        g.setClip(0, 0, this.width, this.height);
        g.setColor(0xA0C8F0);
        g.fillRect(0, 0, this.width, this.height);
        // Each tile column and row the view touches is covered, partly shown ones included.
        // cameraX 50 on a 240-pixel screen gives columns 1 to 7.
        for (int y = this.cameraY / 40; y <= (this.cameraY + this.height) / 40; y++) {
            for (int x = this.cameraX / 40; x <= (this.cameraX + this.width) / 40; x++) {
                int tile = getTile(x, y);
                int px = x * 40 - this.cameraX;
                int py = y * 40 - this.cameraY;
                // px and py are computed before this check, but tiles below the last row and empty
                // tiles draw nothing.
                if (y >= this.rows || tile == 0) continue;
                if ((tile & 1) != 0) {
                    // Bit 1 is the solid bit that carryEntity also tests; bit 0x8000 only changes
                    // the fill colour.
                    g.setColor((tile & 0x8000) != 0 ? 0x806040 : 0x606060);
                    g.fillRect(px, py, 40, 40);
                } else if ((tile & 1024) != 0) {
                    g.setColor(0x804000);
                    // A 20-pixel frame with crossbars at 5, 15, 25 and 35.
                    g.drawRect(px + 10, py, 20, 39);
                    for (int r = 5; r < 40; r += 10) g.drawLine(px + 10, py + r, px + 30, py + r);
                } else if ((tile & SLOPE_RIGHT) != 0) {
                    g.setColor(0x606060);
                    g.fillTriangle(px, py, px, py + 40, px + 40, py + 40);
                } else if ((tile & SLOPE_LEFT) != 0) {
                    g.setColor(0x606060);
                    g.fillTriangle(px + 40, py, px, py + 40, px + 40, py + 40);
                } else {
                    // A wall-grab side: a bar on the edge of the wall below that is grabbed, the
                    // right one for 64 (grabbed from the right), the left one for 128.
                    g.setColor(0x00A000);
                    g.fillRect((tile & 64) != 0 ? px + 34 : px, py + 34, 6, 6);
                }
            }
        }
        for (int i = 0; i < this.objectAnim.length; i++) {
            if ((this.objectFlags[i] & 2) != 0) {
                this.objectAnim[i].drawAt(g, toPixels(this.objectX[i]) - this.cameraX, toPixels(this.objectY[i]) - this.cameraY);
            }
        }
        for (int i = 0; i < this.hazardState.length; i++) {
            if (this.hazardState[i] != 0) {
                // State 1 is bright: red for type 6, orange otherwise. Any other non-zero state is
                // dark red. Each hazard is a 9 by 9 square centred on its point.
                g.setColor(this.hazardState[i] == 1 ? (this.hazardType[i] == 6 ? 0xFF0000 : 0xFF8000) : 0x800000);
                g.fillRect(toPixels(this.hazardX[i]) - this.cameraX - 4, toPixels(this.hazardY[i]) - this.cameraY - 4, 9, 9);
            }
        }
        g.setColor(0xFFFF00);
        for (int i = 0; i < this.shotTime.length; i++) {
            if (this.shotTime[i] != 0) {
                g.fillRect(toPixels(this.shotX[i]) - this.cameraX - 2, toPixels(this.shotY[i]) - this.cameraY - 2, 5, 5);
            }
        }
        paintPlayer(g);
        // The health label reads the HEALTH string, a space and the current hit count.
        char[] health = (new String(str(HEALTH)) + " " + getHitCount()).toCharArray();
        drawLabel(g, health, 0, 1, false);
        drawSoftKeys(g, this.leftLabel, this.rightLabel);
    }

    protected void keyPressed(int code) {
        synchronized (this) {
            // While signaled, any key resumes and is used up. onResume resets lastTick so the
            // pause is not fed as one delta, and notifyAll wakes run's wait.
            if (((GameLoop) this).state == 3 /* SIGNALED */) {
                onResume();
                ((GameLoop) this).state = 0 /* RUNNING */;
                notifyAll();
                return;
            }
            if (this.screen != -1) handleKey(code);
        }
    }

    protected void keyReleased(int code) {
        releaseKey(code);
    }

    /**
     * What a key does on the current screen; up -1, down -2, select -5, soft keys -6 and -7.
     */
    private void handleKey(int code) {
        // Only read by the menu screens; in play the model is null and selection is never used.
        int[] selection = this.model == null ? null : (int[]) this.model.data[0];
        switch (this.screen) {
        case 0:
            // The left soft key opens the items screen; every other key goes to the player's key
            // state.
            if (code == -6) {
                switchState(6);
            } else {
                pressKey(code);
            }
            break;
        case 1:
            switchState(2);
            break;
        case 2:
        case 3:
            switchState(4);
            break;
        case 4:
        case 22:
            if (code == -1 || code == -2) {
                // The highlight is clamped: up on row 0 stays 0, down on the last row stays there.
                selection[7] = Math.max(0, Math.min(this.model.getItemCount() - 1, selection[7] + (code == -1 ? -1 : 1)));
            } else if (code == -5 || code == -6) {
                // On the options screen the highlighted row indexes optionStates, so its two rows
                // toggle sound and vibration.
                if (this.screen == 22) {
                    this.optionStates[selection[7]] = !this.optionStates[selection[7]];
                } else {
                    openEntry(selection[7]);
                }
            } else if (code == -7 && this.screen == 22) {
                switchState(4);
            }
            break;
        case 5:
        case 6:
        case 7:
            if (code == -1 || code == -2) {
                // The items list shows one row, so the scroll index is also the chosen item, and
                // its hint is rewrapped to match.
                scrollList(code == -1 ? -1 : 1);
                if (this.screen == 6) showItemHint();
            } else if (code == -7) {
                // Back from items returns to play; back from help or about returns to the main
                // menu.
                switchState(this.screen == 6 ? 0 : 4);
            } else if (this.screen == 6 && (code == -5 || code == -6)) {
                this.activeItem = getScrollIndex();
                this.hasActiveItem = true;
                // Exactly one item is marked, the one just chosen.
                for (int i = 0; i < this.itemMarked.length; i++) this.itemMarked[i] = i == this.activeItem;
            }
            break;
        case 8:
            typeKey(code);
            break;
        default:
            break;
        }
    }

    /**
     * Play, Name, Options, Help, About, Exit.
     */
    private void openEntry(int entry) {
        switch (entry) {
        case 0:
            // Every Play starts the level afresh.
            onReset();
            switchState(0);
            break;
        case 1:
            switchState(8);
            break;
        case 2:
            switchState(22);
            break;
        case 3:
            switchState(5);
            break;
        case 4:
            switchState(7);
            break;
        // Entry 5, and any higher index, quits the MIDlet.
        default:
            AppMidlet.instance.destroyApp(true);
            AppMidlet.instance.notifyDestroyed();
            break;
        }
    }

    /**
     * Name entry: keys 2-9 type letters phone-style, '*' deletes, select accepts a long enough
     * name, the right soft key leaves it unchanged.
     */
    private void typeKey(int code) {
        if (code >= '2' && code <= '9') {
            char[] letters = KEY_LETTERS[code - '2'].toCharArray();
            // cursorStart holds the key of the pending letter, and cursorEnd its index in that
            // key's letters or -1 for none. Pressing '2' four times gives a, b, c, then a again; a
            // different key first commits the pending letter.
            if (this.cursorEnd != -1 && this.cursorStart == code) {
                this.cursorEnd = (this.cursorEnd + 1) % letters.length;
            } else {
                commitLetter();
                this.cursorStart = code;
                this.cursorEnd = 0;
            }
            this.suffixText = new char[] { letters[this.cursorEnd] };
            onTextChanged();
        } else if (code == '*') {
            // With a letter pending, '*' drops only that letter; otherwise it deletes from the
            // committed text.
            if (this.cursorEnd != -1) {
                deleteLastSuffixChar();
                this.cursorStart = 0;
                this.cursorEnd = -1;
            } else {
                deleteLastChar();
            }
        } else if (code == -5 || code == -6) {
            commitLetter();
            // A name that fails the minimum length leaves the screen open; its pending letter has
            // already been committed.
            if (hasMinLength()) {
                this.name = this.text;
                switchState(4);
            }
        } else if (code == -7) {
            switchState(4);
        }
    }

    /**
     * Adds the pending letter to the text while it is shorter than maxLength.
     */
    private void commitLetter() {
        if (this.cursorEnd == -1) return;
        // At maxLength the pending letter is cleared without being added.
        if (this.text.length < this.maxLength) this.text = textWithSuffix();
        this.suffixText = new char[0];
        this.cursorStart = 0;
        this.cursorEnd = -1;
        onTextChanged();
    }

    /**
     * Builds and shows screen id.
     */
    protected void switchState(int id) {
        // Leaving name entry clears its pending letter; screen changes that stay on 8 keep it.
        if (this.screen == 8 && id != 8) onHide();
        this.screen = id;
        // Labels and the list slot are reset on every switch; each case sets only what its screen
        // needs.
        this.leftLabel = null;
        this.rightLabel = null;
        this.listSlot = 0;
        switch (id) {
        case 0:
            this.model = null;
            this.leftLabel = str(ITEMS);
            break;
        case 1:
        case 2:
            this.splashTime = 0;
            this.menuVisible = false;
            this.model = new MenuModel(id == 1 ? -7 : -6, null, new char[][][] { wrapText(str(PRESS_ANY_KEY), null, -7, id, false) });
            // Every line of the splash or title text is visible at once.
            setList(this.model.getItems()[0].length, this.model.getItems()[0].length, lineHeight());
            break;
        case 3:
            this.menuType = 2;
            this.model = new MenuModel(-5, wrapText(str(GAME_OVER), null, -5, id, true),
                    new char[][][] { wrapText(this.name, null, -5, id, false), wrapText(str(PRESS_ANY_KEY), null, -5, id, false) });
            break;
        case 4:
        case 22:
            this.menuType = id == 4 ? 4 : 5;
            // The main menu lists strings 1 to 6 under MENU; options lists strings 8 and 9 under
            // string 3.
            this.model = menu(id, id == 4 ? MENU : MAIN_ENTRIES + 2, id == 4 ? MAIN_ENTRIES : SOUND, id == 4 ? 6 : 2);
            this.leftLabel = str(SELECT);
            if (id == 22) this.rightLabel = str(BACK);
            break;
        case 5:
        case 8: {
            char[][] lines = null;
            // Passing lines back into wrapText joins the four help paragraphs into one array. For
            // name entry the loop does not run and lines stays null.
            for (int i = 0; id == 5 && i < HELP_PARAGRAPHS; i++) lines = wrapText(str(HELP_TEXT + i), lines, -3, id, false);
            this.model = new MenuModel(id == 5 ? -3 : -10, wrapText(str(id == 5 ? MAIN_ENTRIES + 3 : NAME_TITLE), null, -3, id, true), new char[][][] { lines });
            // Measuring the title with a null Graphics gives the height left for the text below
            // it.
            this.areaHeight = getContentHeight() - drawTextBlock(null, this.model.getTitle(), 0);
            this.rightLabel = str(BACK);
            if (id == 8) {
                this.leftLabel = str(OK);
                // areaHeight must be set first, because onShow reaches onTextChanged, which sizes
                // the list with visibleLines.
                onShow();
            } else {
                setList(lines.length, visibleLines(), lineHeight());
            }
            break;
        }
        case 6:
        case 7: {
            int count = id == 6 ? ITEM_MODES.length : ABOUT_ROW_COUNT;
            char[][][] rows = new char[count][][];
            for (int i = 0; i < count; i++) rows[i] = wrapText(str((id == 6 ? ITEM_NAMES : ABOUT_ROWS) + i), null, -2, id, false);
            this.menuType = 6;
            this.model = new MenuModel(id == 6 ? -9 : -8, wrapText(str(id == 6 ? ITEMS : MAIN_ENTRIES + 4), null, -2, id, true), rows);
            // Room under the title less one line. The items screen also reserves one row, since
            // only one item row is shown.
            int listH = getContentHeight() - drawTextBlock(null, this.model.getTitle(), 0) - lineHeight() - (id == 6 ? rowHeight() : 0);
            // The items scroll a row at a time until the last is the top row, the one select takes.
            setList(count, id == 6 ? 1 : listH / rowHeight(), rowHeight());
            // The height is rounded down to whole rows: listH 130 with 20-pixel rows gives 6 rows,
            // or 120.
            this.areaHeight = listH / rowHeight() * rowHeight();
            this.rightLabel = str(BACK);
            if (id == 6) {
                this.leftLabel = str(USE);
                this.itemMarked = new boolean[count];
                // The active item's mark is restored only if an item is in use.
                this.itemMarked[this.activeItem] = this.hasActiveItem;
                showItemHint();
            }
            break;
        }
        default:
            break;
        }
    }

    /** A -2 list of count entries from string id first, titled by string id titleId. */
    private MenuModel menu(int id, int titleId, int first, int count) {
        char[][][] items = new char[count][][];
        for (int i = 0; i < count; i++) items[i] = wrapText(str(first + i), null, -2, id, false);
        return new MenuModel(-2, wrapText(str(titleId), null, -2, id, true), items);
    }

    /**
     * Lines that fit the list box of a -3 or -10 screen between the two scroll markers.
     */
    private int visibleLines() {
        // For example, an area of 200 with a 14-pixel font and 16-pixel lines gives (200 - 28 - 3)
        // / 16 = 10 lines.
        return (this.areaHeight - 2 * getFont().getHeight() - 3) / lineHeight();
    }

    private void showItemHint() {
        // The hint for the item at the scroll index, wrapped 6 pixels narrower than the panel.
        this.hintLines = Strings.wrap(getFont(), str(ITEM_HINTS + getScrollIndex()), panelWidth() - 6, null);
    }

    private char[] str(int id) {
        return getString(id, getStringTable(), 0);
    }

    public void onPause() {
        // Inputs and keys are cleared so none stay held through a pause; on name entry the pending
        // letter is committed.
        clearInputs();
        releaseKeys();
        if (this.screen == 8) commitLetter();
    }

    public void onResume() {
        this.lastTick = System.currentTimeMillis();
    }

    /**
     * Starts the level afresh: the player's box, state and health, the items, the objects, the
     * hazards and the shots.
     */
    public void onReset() {
        // The player's box, flags, state and motion are rebuilt before loading, with health back
        // at 100.
        releaseArrays();
        this.pointX = new int[6];
        this.pointY = new int[6];
        this.tileFlags = new boolean[18];
        this.frameSet = this.playerFrames;
        resetPhase(true);
        setState(0);
        this.standing = true;
        this.sprinting = false;
        this.facingLeft = false;
        this.turnPending = false;
        this.mirrored = false;
        this.pendingReturn = false;
        this.hidden = false;
        this.velX = 0;
        this.velY = 0;
        this.idleTime = 0;
        this.holdTime = 0;
        this.animType = 0;
        this.hitCount = 100;
        this.hitTimer = 50;
        this.itemModes = new int[ITEM_MODES.length];
        // A copy of ITEM_MODES, so changes to itemModes never alter the defaults.
        System.arraycopy(ITEM_MODES, 0, this.itemModes, 0, ITEM_MODES.length);
        this.itemKeys = new int[] { '5', '5', '5', '5' };
        this.itemTargets = new int[ITEM_MODES.length];
        this.activeItem = 0;
        this.hasActiveItem = false;
        // Shots are cleared before the new level loads.
        for (int i = 0; i < this.shotTime.length; i++) this.shotTime[i] = 0;
        loadLevel("/level.txt");
        // Clearing the target makes restart pick the first hittable object of the new level for
        // the mode 9 items.
        setTarget(-1);
        restart();
        releaseKeys();
        latchKeys();
        latchKeys();
    }

    public void onDestroy() {
        releaseArrays();
    }

    /**
     * Wraps the text and the pending letter into the lines of the name entry, showing the last.
     */
    public void onTextChanged() {
        // The lines are wrapped on every change, but they go into the model only while name entry
        // is showing.
        this.items = wrapText(textWithSuffix(), null, -10, 8, false);
        if (this.screen != 8) return;
        this.model.getItems()[0] = this.items;
        setList(this.items.length, visibleLines(), lineHeight());
        scrollList(this.items.length);
    }

    private char[] textWithSuffix() {
        char[] all = new char[this.text.length + this.suffixText.length];
        System.arraycopy(this.text, 0, all, 0, this.text.length);
        System.arraycopy(this.suffixText, 0, all, this.text.length, this.suffixText.length);
        return all;
    }

    public void onShow() {
        // Editing starts from the current name, with no letter pending.
        this.text = this.name;
        this.suffixText = new char[0];
        this.cursorStart = 0;
        this.cursorEnd = -1;
        onTextChanged();
    }

    public void onHide() {
        this.suffixText = new char[0];
        this.cursorStart = 0;
        this.cursorEnd = -1;
    }

    public int getTopMargin() {
        return 0;
    }

    protected Image getLogoImage() {
        return this.titleImage;
    }

    protected Image getBackgroundImage() {
        return this.backgroundImage;
    }

    protected boolean hasTileFlag(int x, int y, int flag) {
        return (getTile(x, y) & flag) != 0;
    }

    protected GameFont getGameFont() {
        return getFont();
    }

    /** No scripted action runs in this game. */
    protected int getActionId() {
        return -1;
    }

    protected boolean isAirborne() {
        // States 2 and 3 count as in the air.
        return this.state == 2 || this.state == 3;
    }

    protected void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    protected boolean isBlocked() {
        // The player is blocked once health reaches 0 or below.
        return this.hitCount <= 0;
    }

    public int getHeight() {
        return this.height;
    }

    protected boolean canClimb() {
        return true;
    }
}
