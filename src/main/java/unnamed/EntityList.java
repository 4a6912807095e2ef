package unnamed;

/**
 * The kinds of the level's objects, and objects carried along by the player.
 */
public abstract class EntityList extends Stage {

    int[] entityKind;

    public final int getEntityKind(int i) {
        return this.entityKind[i];
    }

    /**
     * Moves object i speed pixels to the right or left; with blocked set, not into a solid
     * tile.
     */
    public final void carryEntity(int i, int speed, boolean blocked, boolean right) {
        int x = this.objectX[i] + ((right ? speed : -speed) << 10);
        // The leading edge, half the object's width ahead of its new x.
        int edge = x + (right ? getObjectWidth(i) >> 1 : -(getObjectWidth(i) >> 1));
        // The row is taken at objectY - 1, so a floor whose top is at objectY does not block; bit
        // 1 marks a solid tile.
        if (!blocked || (getTile(edge / TILE, (this.objectY[i] - 1) / TILE) & 1) == 0) {
            this.objectX[i] = x;
        }
    }
}
