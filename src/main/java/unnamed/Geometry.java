package unnamed;

public final class Geometry {

    private Geometry() {
    }

    /**
     * Whether the box x0, y0 - x1, y1 overlaps the box x2, y2 - x3, y3.
     */
    public static boolean overlaps(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
        // Strict comparisons, so boxes that only share an edge do not overlap.
        return x0 < x3 && x2 < x1 && y0 < y3 && y2 < y1;
    }
}
