package unnamed;

public final class PointMover {

    private PointMover() {
    }

    /**
     * Sets the six points of the box at x, y of size w, h: 0 top-left, 1 top-right, 2
     * bottom-left, 3 bottom-right, 4 middle-left, 5 middle-right.
     */
    public static void place(int[] xs, int[] ys, int x, int y, int w, int h) {
        xs[0] = xs[2] = xs[4] = x;
        xs[1] = xs[3] = xs[5] = x + w;
        ys[0] = ys[1] = y;
        ys[2] = ys[3] = y + h;
        // The middle points sit half the height down, rounded down; e.g. h = 45057 puts them at y
        // + 22528.
        ys[4] = ys[5] = y + (h >> 1);
    }
}
