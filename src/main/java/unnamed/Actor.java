package unnamed;

/**
 * The player's items and the camera. Units are 1024 a pixel.
 */
public abstract class Actor extends MenuScreen {

    /**
     * Set once an item is chosen on the items screen; until then the items screen marks none.
     */
    boolean hasActiveItem;

    /**
     * Index into the item arrays; the play step puts it back to 0 when it comes back as -1.
     */
    int activeItem;

    /** Key code of each item. */
    int[] itemKeys;

    /** 0-7 a fixed bearing, 8 a plain shot, 9 aimed at the item's target. */
    int[] itemModes;

    /** Object index each item of mode 9 aims at. */
    int[] itemTargets;

    /** Camera position in pixels. */
    int cameraX;

    int cameraY;

    /**
     * Key index of a key code: 0-9 the digits, 10 '*', 11 '#', 12 and 13 the soft keys, 14
     * select, 15 up, 16 down, 17 left, 18 right; -1 for other keys.
     */
    public static int keyIndexOf(int code) {
        if (code >= '0' && code <= '9') return code - '0';
        switch (code) {
        case '*':
            return 10;
        case '#':
            return 11;
        case -6:
            return 12;
        case -7:
            return 13;
        case -5:
            return 14;
        case -1:
            return 15;
        case -2:
            return 16;
        case -3:
            return 17;
        case -4:
            return 18;
        default:
            return -1;
        }
    }

    public final int toPixels(int units) {
        // Arithmetic shift, so it floors: 2047 gives 1, and -1 gives -1.
        return units >> 10;
    }

    public final int getCameraX() {
        return this.cameraX;
    }

    public final int getCameraY() {
        return this.cameraY;
    }
}
