package unnamed;

/**
 * The keys by key index (Actor.keyIndexOf), latched once a frame. A key is down in a frame while
 * it is held, or when it was pressed since the last frame; it was let go in a frame when it came
 * up since the last frame and was not pressed again.
 */
public abstract class InputState extends EntityList {

    /**
     * Key indices from keyIndexOf must lie in 0-18; a code it maps to -1 is ignored below.
     */
    private final boolean[] held = new boolean[19];

    private final boolean[] pressed = new boolean[19];

    private final boolean[] released = new boolean[19];

    private final boolean[] down = new boolean[19];

    private final boolean[] letGo = new boolean[19];

    public final boolean isKeyDown(int i) {
        return this.down[i];
    }

    /**
     * Whether key i was down and has been let go since the last frame; so isKeyDown(i) &&
     * !wasKeyDown(i) holds for each frame that the key is held, and once for a key tapped between
     * two frames.
     */
    public final boolean wasKeyDown(int i) {
        return this.letGo[i];
    }

    protected final void pressKey(int code) {
        int i = keyIndexOf(code);
        if (i != -1) {
            this.held[i] = true;
            this.pressed[i] = true;
        }
    }

    protected final void releaseKey(int code) {
        int i = keyIndexOf(code);
        // A release with no matching press is ignored, so it cannot mark a let-go.
        if (i != -1 && this.held[i]) {
            this.held[i] = false;
            this.released[i] = true;
        }
    }

    /** Lets go of every key, as when the game is hidden. */
    protected final void releaseKeys() {
        for (int i = 0; i < this.held.length; i++) {
            // Only keys held at this moment count as let go; pressed is cleared, so a tap not yet
            // latched is lost.
            this.released[i] = this.held[i];
            this.held[i] = false;
            this.pressed[i] = false;
        }
    }

    protected final void latchKeys() {
        for (int i = 0; i < this.held.length; i++) {
            this.down[i] = this.held[i] || this.pressed[i];
            // A key pressed again since the last frame is not let go even if it also came up. A
            // tap inside one frame gives down without let-go.
            this.letGo[i] = this.released[i] && !this.pressed[i];
            this.pressed[i] = false;
            this.released[i] = false;
        }
    }
}
