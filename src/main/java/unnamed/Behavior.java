package unnamed;

/**
 * The homing target of the items of mode 9.
 */
public abstract class Behavior extends Effects {

    /**
     * -1 while no target is set.
     */
    private int target = -1;

    public final void setTarget(int i) {
        this.target = i;
    }

    /**
     * Without a target, takes the first object in the level that can be hit; the items of mode 9
     * aim at it. With none left they keep their last target.
     */
    public final void restart() {
        // cols * TILE by rows * TILE is the whole level, in units.
        if (this.target == -1) this.target = findObject(16, 0, 0, this.cols * TILE, this.rows * TILE, -1, 0);
        if (this.target == -1) return;
        for (int i = 0; i < this.itemModes.length; i++) {
            if (this.itemModes[i] == 9) this.itemTargets[i] = this.target;
        }
    }
}
