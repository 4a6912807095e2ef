package unnamed;

/**
 * Collision of the player's box with the tiles, the hazards and the shots.
 */
public abstract class Stage extends TileMap {

    int[] hazardX = new int[10];

    int[] hazardY = new int[10];

    /** Type 6 deals 35, the others 10. */
    int[] hazardType = new int[10];

    /** 0 none, 1 armed, 2 just hit. */
    int[] hazardState = new int[10];

    int[] hazardTimer = new int[10];

    int[] shotX = new int[8];

    int[] shotY = new int[8];

    int[] shotVX = new int[8];

    int[] shotVY = new int[8];

    /** ms a shot has left; 0 for a free slot. */
    int[] shotTime = new int[8];

    private int probeMode;

    private int gameMode;

    /** Shot speed in units a second, and the unit bearing vectors in 12-bit fixed point. */
    private static final int SHOT_SPEED = 300000;

    /**
     * Bearings run clockwise from up. 2896 is 4096 / sqrt 2 rounded, so diagonal shots move at
     * about the same speed as straight ones.
     */
    private static final int[] BEARING_X = new int[] { 0, 2896, 4096, 2896, 0, -2896, -4096, -2896 };

    private static final int[] BEARING_Y = new int[] { -4096, -2896, 0, 2896, 4096, 2896, 0, -2896 };

    /**
     * Moves the box of the six points by dx, dy against solid tiles; a box moving down also lands
     * on ladder tops, slopes and objects that can be hit. For the player's own box it fills
     * tileFlags, calls setLockedIndex while the box stands on an object, and a box whose feet
     * pass the level's last row goes to state 19. Flags: 0/1 no ground under the left/right foot
     * only; 2/3 a wall beside the feet, left/right, with room two tiles above it (a ledge); 4/5
     * as 0/1 with the box's middle past the edge; 6 a ladder at the feet; 7 no ladder below the
     * feet; 8 the ladder's top tile at the box's top; 9/10 falling with a wall-grab side (64/128)
     * beside the top, left/right; 11/12 a one-tile step beside the feet, left/right: solid at the
     * feet's row and free right above it, whatever lies higher (with 2/3 it can be stood on);
     * 13/14 a free tile beside the feet under a solid one (a low gap); 15/16 a slope down to the
     * right under the right foot, down to the left under the left foot.
     */
    public final void moveBox(int dx, int dy, int[] xs, int[] ys) {
        // Size comes from points 0, 1 and 2 as PointMover.place sets them.
        int w = xs[1] - xs[0];
        int h = ys[2] - ys[0];
        int x = xs[0] + dx;
        int y = ys[0];
        // The move is tested against the old y, before the vertical move, and only when the
        // leading edge enters a new column. It then stops on that column's last free unit; e.g. a
        // solid column 3 gives a right edge of 3 * 40960 - 1.
        if (dx > 0 && tileOf(x + w) > tileOf(xs[1]) && solidIn(tileOf(x + w), tileOf(y), tileOf(x + w), tileOf(y + h))) {
            x = tileOf(x + w) * TILE - 1 - w;
        } else if (dx < 0 && tileOf(x) < tileOf(xs[0]) && solidIn(tileOf(x), tileOf(y), tileOf(x), tileOf(y + h))) {
            // The left edge moves to the first unit right of the solid column.
            x = (tileOf(x) + 1) * TILE;
        }
        // Identity test: only the player's own point arrays get flags, a locked object and the
        // check for falling out of the level.
        boolean own = xs == this.pointX;
        int rest = dy;
        // Steps of at most half a tile, so that a fast fall cannot pass through a floor.
        while (rest != 0) {
            // TILE >> 1 is 20480, so a dy of 50000 is taken as 20480, 20480, 9040.
            int step = Math.max(-(TILE >> 1), Math.min(TILE >> 1, rest));
            if (step > 0) {
                int row = tileOf(y + h + step);
                // Lands only when the feet cross into a new row. The feet then rest on the last
                // unit of the row above the floor.
                if (row > tileOf(y + h) && floorIn(row, x, x + w)) {
                    y = row * TILE - 1 - h;
                    break;
                }
                // Searches the strip the step sweeps below the feet. An object stops the box only
                // while the feet are still above its top, so a box already inside one is not
                // snapped up onto it.
                int object = findObject(16, x, y + h + 1, w, step, -1, 0);
                if (object != -1 && y + h < getObjectY(object)) {
                    y = getObjectY(object) - 1 - h;
                    if (own) setLockedIndex(object);
                    break;
                }
            } else {
                int row = tileOf(y + step);
                // Moving up, only solid tiles stop the box; ladder tops and slopes do not.
                if (row < tileOf(y) && solidIn(tileOf(x), row, tileOf(x + w), row)) {
                    y = (row + 1) * TILE;
                    break;
                }
            }
            y += step;
            rest -= step;
        }
        // True whenever the box ended lower than it began, including a fall that ended on a floor.
        boolean fell = y > ys[0];
        PointMover.place(xs, ys, x, y, w, h);
        if (!own) return;
        // The feet are below the last row. getTile reports those rows as empty, so nothing else
        // stops the fall.
        if (ys[2] >= this.rows * TILE) setState(19);
        boolean[] f = this.tileFlags;
        int feet = tileOf(ys[2]);
        int top = tileOf(ys[0]);
        int left = tileOf(xs[0]);
        int right = tileOf(xs[1]);
        int middle = tileOf(xs[0] + (w >> 1));
        // Columns one unit outside the box on each side.
        int aheadLeft = tileOf(xs[0] - 1);
        int aheadRight = tileOf(xs[1] + 1);
        boolean underLeft = isFloor(left, feet + 1);
        boolean underRight = isFloor(right, feet + 1);
        f[0] = !underLeft && underRight;
        f[1] = underLeft && !underRight;
        f[2] = isLedge(aheadLeft, feet);
        f[3] = isLedge(aheadRight, feet);
        boolean underMiddle = isFloor(middle, feet + 1);
        f[4] = f[0] && !underMiddle;
        f[5] = f[1] && !underMiddle;
        f[6] = hasTileFlag(left, feet, 1024) || hasTileFlag(left + 1, feet, 1024);
        f[7] = !hasTileFlag(middle, feet + 1, 1024);
        // Holds only at the ladder's top tile: a ladder tile at the top row with no ladder tile
        // above it.
        f[8] = hasTileFlag(middle, top, 1024) && !hasTileFlag(middle, top - 1, 1024);
        f[9] = fell && hasTileFlag(right - 1, top, 64);
        f[10] = fell && hasTileFlag(right + 1, top, 128);
        // A step (11/12) and a low gap (13/14) are the two ways the tiles beside the feet and
        // right above them can differ.
        boolean feetLeft = (getTile(aheadLeft, feet) & 1) != 0;
        boolean aboveLeft = (getTile(aheadLeft, feet - 1) & 1) != 0;
        boolean feetRight = (getTile(aheadRight, feet) & 1) != 0;
        boolean aboveRight = (getTile(aheadRight, feet - 1) & 1) != 0;
        f[11] = feetLeft && !aboveLeft;
        f[12] = feetRight && !aboveRight;
        f[13] = !feetLeft && aboveLeft;
        f[14] = !feetRight && aboveRight;
        f[15] = hasTileFlag(right, feet + 1, SLOPE_RIGHT);
        f[16] = hasTileFlag(left, feet + 1, SLOPE_LEFT);
    }

    private static int tileOf(int units) {
        // Negative units map to -1, which getTile treats as solid. Plain division would round -1
        // to -40959 to column 0.
        return units < 0 ? -1 : units / TILE;
    }

    /** Whether any tile from col0, row0 to col1, row1 is solid. */
    private boolean solidIn(int col0, int row0, int col1, int row1) {
        // Bounds are inclusive. It is false when col0 > col1 or row0 > row1.
        for (int row = row0; row <= row1; row++) {
            for (int col = col0; col <= col1; col++) {
                if ((getTile(col, row) & 1) != 0) return true;
            }
        }
        return false;
    }

    private boolean floorIn(int row, int x0, int x1) {
        for (int col = tileOf(x0); col <= tileOf(x1); col++) {
            if (isFloor(col, row)) return true;
        }
        return false;
    }

    /**
     * Solid tiles carry a box; so do a ladder's top tile, except while climbing (states 1 and 8),
     * and slopes, except while sliding down one (states 16 and 17).
     */
    private boolean isFloor(int col, int row) {
        int tile = getTile(col, row);
        if ((tile & 1) != 0) return true;
        if ((tile & 1024) != 0 && !hasTileFlag(col, row - 1, 1024)) return this.state != 1 && this.state != 8;
        return (tile & (SLOPE_RIGHT | SLOPE_LEFT)) != 0 && this.state != 16 && this.state != 17;
    }

    /**
     * A wall beside the feet with room above it for a standing box (two tiles up).
     */
    private boolean isLedge(int col, int feet) {
        return (getTile(col, feet) & 1) != 0 && (getTile(col, feet - 2) & 1) == 0 && (getTile(col, feet - 3) & 1) == 0;
    }

    /** Pixel row below the level. */
    public final int getBottomBound() {
        return toPixels(this.rows * TILE);
    }

    public final void setProbeMode(int mode) {
        this.probeMode = mode;
    }

    public final int getGameMode() {
        return this.gameMode;
    }

    /**
     * Fires a shot from x, y on bearing 0-7 (0 up, 2 right, 4 down, 6 left), carried along by
     * vx, vy. A strength of 0-10000 (a charge) sets its range; -1 gives a blow of short reach.
     * kind tells who fired it; the shots treat every kind alike.
     */
    public final void spawnShot(int bearing, int x, int y, int vx, int vy, int strength, int kind) {
        for (int i = 0; i < this.shotTime.length; i++) {
            if (this.shotTime[i] == 0) {
                this.shotX[i] = x;
                this.shotY[i] = y;
                // E.g. bearing 2 gives mul(4096, 300000) = 300000 to the right; bearing 1 gives
                // 212109 on each axis. The firer's vx, vy is added on top.
                this.shotVX[i] = MathUtil.mul(BEARING_X[bearing], SHOT_SPEED) + vx;
                this.shotVY[i] = MathUtil.mul(BEARING_Y[bearing], SHOT_SPEED) + vy;
                // Full strength 10000 lasts 500 + 1000 = 1500 ms. When all eight slots are busy,
                // the shot is not fired.
                this.shotTime[i] = strength < 0 ? 150 : 500 + strength / 10;
                return;
            }
        }
    }

    /**
     * Moves the shots; a shot ends in a solid tile, on an object it hits, or when its time is up.
     * Hitting the homing target away starts the search for the next one.
     */
    protected final void updateShots(int delta) {
        for (int i = 0; i < this.shotTime.length; i++) {
            if (this.shotTime[i] == 0) continue;
            // Speeds are units a second and delta is ms. Dividing first drops the remainder:
            // 300000 over 16 ms moves 4800, and 212109 moves 212 * 16 = 3392.
            this.shotX[i] += this.shotVX[i] / 1000 * delta;
            this.shotY[i] += this.shotVY[i] / 1000 * delta;
            // Clamped at 0 because 0 marks a free slot. An expiring shot still gets this frame's
            // move and hit test.
            this.shotTime[i] = Math.max(0, this.shotTime[i] - delta);
            // A 4096-unit square centred on the shot, tested only against objects that can be hit.
            int object = findObject(16, this.shotX[i] - 2048, this.shotY[i] - 2048, 4096, 4096, -1, 0);
            if (object != -1) {
                this.shotTime[i] = 0;
                // The knock direction follows the shot's horizontal velocity, so a shot with vx <=
                // 0 knocks left. This object must be a Behavior at runtime.
                if (hitObject(object, this.shotVX[i] > 0)) {
                    ((Behavior) this).setTarget(-1);
                    ((Behavior) this).restart();
                }
            } else if ((getTile(tileOf(this.shotX[i]), tileOf(this.shotY[i])) & 1) != 0) {
                this.shotTime[i] = 0;
            }
        }
    }

    /**
     * A hazard that has hurt the player is armed again 1500 ms later.
     */
    protected final void updateHazards(int delta) {
        for (int i = 0; i < this.hazardState.length; i++) {
            // Only state 2 counts. State 0 slots stay unused and state 1 stays armed.
            if (this.hazardState[i] == 2) {
                this.hazardTimer[i] += delta;
                if (this.hazardTimer[i] >= 1500) this.hazardState[i] = 1;
            }
        }
    }
}
