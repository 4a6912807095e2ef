package unnamed;

/**
 * What a menu screen shows: its type, its wrapped title and its items, each item its wrapped
 * lines. data[0] is an int[8] whose index 7 is the selected item.
 */
public class MenuModel {

    /**
     * Holds one int[8]. getSelectedIndex reads its index 7, which nothing here writes, so it
     * starts at 0.
     */
    public final Object[] data = new Object[] { new int[8] };

    private final int type;

    private final char[][] title;

    private final char[][][] items;

    public MenuModel(int type, char[][] title, char[][][] items) {
        this.type = type;
        this.title = title;
        this.items = items;
    }

    public int getType() {
        return this.type;
    }

    public char[][] getTitle() {
        return this.title;
    }

    public char[][][] getItems() {
        return this.items;
    }

    public int getItemCount() {
        return this.items.length;
    }

    public int getSelectedIndex() {
        return ((int[]) this.data[0])[7];
    }
}
