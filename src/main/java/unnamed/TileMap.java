package unnamed;

import java.util.Vector;

/**
 * The level's tiles and objects. A tile is 0xA000 units; tile bits: 1 solid, 64 and 128
 * wall-grab sides, 1024 ladder, 0x800 and 0x1000 no-drop, 0x2000 and 0x4000 slopes down to the
 * right and to the left, 0x8000 dash floor. Objects stand at their x, y (bottom centre); flag 2
 * marks a slot in use, 16 an object that can be hit.
 */
public abstract class TileMap extends PlayerSprite {

    /**
     * 40960 units a tile.
     */
    static final int TILE = 0xA000;

    static final int SLOPE_RIGHT = 0x2000;

    static final int SLOPE_LEFT = 0x4000;

    int[] tiles;

    int cols;

    int rows;

    int[] objectX;

    int[] objectY;

    int[] objectFlags;

    int[] objectType;

    /** Hit points of each object. */
    int[] objectState;

    AnimCursor[] objectAnim;

    FrameSet[] frameSets;

    /** Frame set of each object kind; kind 2 is the dropped item. */
    private final int[] frameSetIndices = new int[] { 0, 0, 0 };

    /** Camera shake in units and the ms it has left. */
    int shakeX;

    int shakeY;

    int shakeTime;

    /**
     * Reads the level: one character a tile, '#' solid, '=' dash floor, 'H' ladder, '\\' and '/'
     * slopes, '<' and '>' wall-grab sides; 'P' the player's start, 'o' and 'x' hazards of type 1
     * and 6, 'C' an object that can be hit. The last object slot is kept for the dropped item.
     */
    protected final void loadLevel(String path) {
        Vector lines = readLines(path);
        this.rows = lines.size();
        this.cols = 0;
        // One slot more than the 'C' count; e.g. three 'C's give four slots, and slot 3 is the
        // dropped item's.
        int objects = 1;
        for (int y = 0; y < this.rows; y++) {
            String row = (String) lines.elementAt(y);
            // Rows shorter than the longest are left as empty tiles, since only row.length() cells
            // are written.
            this.cols = Math.max(this.cols, row.length());
            for (int x = 0; x < row.length(); x++) {
                if (row.charAt(x) == 'C') objects++;
            }
        }
        this.tiles = new int[this.rows * this.cols];
        this.objectX = new int[objects];
        this.objectY = new int[objects];
        this.objectFlags = new int[objects];
        this.objectType = new int[objects];
        this.objectState = new int[objects];
        this.objectAnim = new AnimCursor[objects];
        ((EntityList) this).entityKind = new int[objects];
        // A TileMap must be a Stage at runtime for the hazard arrays below.
        Stage stage = (Stage) this;
        int object = 0;
        int hazard = 0;
        for (int y = 0; y < this.rows; y++) {
            String row = (String) lines.elementAt(y);
            for (int x = 0; x < row.length(); x++) {
                int tile = 0;
                switch (row.charAt(x)) {
                case '#':
                    tile = 1;
                    break;
                case '=':
                    // A dash floor is also solid.
                    tile = 1 | 0x8000;
                    break;
                case 'H':
                    tile = 1024;
                    break;
                case '\\':
                    tile = SLOPE_RIGHT;
                    break;
                case '/':
                    tile = SLOPE_LEFT;
                    break;
                case '<':
                    tile = 64;
                    break;
                case '>':
                    tile = 128;
                    break;
                case 'P':
                    // The player's box is 24576 by 45056 units. It is centred in the tile, x *
                    // 40960 + 8192, with its feet on the tile's last unit. At 1.1 tiles tall, it
                    // reaches into the row above.
                    PointMover.place(this.pointX, this.pointY, x * TILE + ((TILE - 24576) >> 1), (y + 1) * TILE - 1 - 45056, 24576, 45056);
                    break;
                case 'o':
                case 'x':
                    // Hazards sit at the tile's centre, 20480 units in.
                    stage.hazardX[hazard] = x * TILE + (TILE >> 1);
                    stage.hazardY[hazard] = y * TILE + (TILE >> 1);
                    // A level holds at most ten hazards; an eleventh overruns the arrays.
                    stage.hazardType[hazard] = row.charAt(x) == 'x' ? 6 : 1;
                    stage.hazardState[hazard] = 1;
                    hazard++;
                    break;
                case 'C':
                    this.objectX[object] = x * TILE + (TILE >> 1);
                    // Bottom centre: the last unit of the object's tile row.
                    this.objectY[object] = (y + 1) * TILE - 1;
                    this.objectType[object] = 1;
                    ((EntityList) this).entityKind[object] = 1;
                    // frameSets must be set before loadLevel; kind 1 uses frameSetIndices[1].
                    this.objectAnim[object] = new AnimCursor(this.frameSets[this.frameSetIndices[1]], 0, true);
                    // Three hit points, in use and able to be hit.
                    setObjectState(object, 3, true, true);
                    object++;
                    break;
                default:
                    break;
                }
                // 'P', 'o', 'x' and 'C' squares stay empty tiles.
                this.tiles[y * this.cols + x] = tile;
            }
        }
        // Clears the slots this level leaves unused, so hazards from an earlier level do not
        // remain.
        for (; hazard < stage.hazardState.length; hazard++) stage.hazardState[hazard] = 0;
    }

    /**
     * Columns outside the level and rows above it are solid; rows below it are empty.
     */
    public final int getTile(int x, int y) {
        // Boxes cannot leave by the sides or the top, but a fall runs out through the bottom.
        if (x < 0 || x >= this.cols || y < 0) return 1;
        if (y >= this.rows) return 0;
        return this.tiles[y * this.cols + x];
    }

    /**
     * The slope that fills the w by h tiles at x + offX, y + offY: 0 when each is a slope down to
     * the right, 1 when each slopes down to the left, -1 otherwise.
     */
    public final int checkTiles(int x, int y, int offX, int offY, int w, int h) {
        int right = 0;
        int left = 0;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int tile = getTile(x + offX + i, y + offY + j);
                if ((tile & SLOPE_RIGHT) != 0) right++;
                if ((tile & SLOPE_LEFT) != 0) left++;
            }
        }
        // An empty area, w or h 0, counts as sloping down to the right.
        if (right == w * h) return 0;
        if (left == w * h) return 1;
        return -1;
    }

    public final int[] getFrameSetIndices() {
        // Returns the array itself, so writes change which frame set each kind uses.
        return this.frameSetIndices;
    }

    /**
     * First object from index from, other than exclude, in use and holding every bit of flags,
     * whose box overlaps the box x, y, w, h; -1 when there is none.
     */
    public final int findObject(int flags, int x, int y, int w, int h, int exclude, int from) {
        for (int i = from; i < this.objectFlags.length; i++) {
            // Flags 0 match any object in use; bit 2 is always required.
            if (i != exclude && (this.objectFlags[i] & 2) != 0 && (this.objectFlags[i] & flags) == flags
                    && Geometry.overlaps(x, y, x + w, y + h, getObjectX(i), getObjectY(i),
                            getObjectX(i) + getObjectWidth(i), getObjectY(i) + getObjectHeight(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hits object i, knocking it a little to the right or left; true when that used it up.
     */
    public final boolean hitObject(int i, boolean right) {
        // 4096 units is a tenth of a tile.
        this.objectX[i] += right ? 4096 : -4096;
        return updateObject(i, -1, true);
    }

    /**
     * Sets object i's hit points and whether it is in use and can be hit.
     */
    public final void setObjectState(int i, int state, boolean active, boolean hittable) {
        this.objectState[i] = state;
        this.objectFlags[i] = active ? this.objectFlags[i] | 2 : this.objectFlags[i] & ~2;
        this.objectFlags[i] = hittable ? this.objectFlags[i] | 16 : this.objectFlags[i] & ~16;
    }

    /**
     * Changes object i's hit points by change; a hit shows its hit animation (1). An object left
     * with none is no longer in use; true then.
     */
    public final boolean updateObject(int i, int change, boolean hit) {
        this.objectState[i] += change;
        if (hit) this.objectAnim[i].play(1, 0, 0, true);
        // <= 0, so a change that overshoots also ends the object, and its hit points are reset to
        // 0.
        if (this.objectState[i] <= 0) {
            setObjectState(i, 0, false, false);
            return true;
        }
        return false;
    }

    /** Left edge of object i's box. */
    public final int getObjectX(int i) {
        // x is the centre; e.g. a width of 20480 puts the left edge at x - 10240.
        return this.objectX[i] - (getObjectWidth(i) >> 1);
    }

    /** Top edge of object i's box. */
    public final int getObjectY(int i) {
        return this.objectY[i] - getObjectHeight(i);
    }

    /** Width of object i's current frame, in units. */
    public final int getObjectWidth(int i) {
        // Six ints a frame after three leading ints; entries 2 and 3 are width and height, shifted
        // by 10 into units, so 20 gives 20480.
        return this.objectAnim[i].frameSet.getData()[3 + 6 * this.objectAnim[i].frame + 2] << 10;
    }

    public final int getObjectHeight(int i) {
        return this.objectAnim[i].frameSet.getData()[3 + 6 * this.objectAnim[i].frame + 3] << 10;
    }

    /**
     * Shakes the camera by x and y units for the given ms.
     */
    public final void applyForce(int x, int y, int ms) {
        // Overwrites any shake still running.
        this.shakeX = x;
        this.shakeY = y;
        this.shakeTime = ms;
    }
}
