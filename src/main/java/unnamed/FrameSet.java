package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image and its frame table, a resource of big-endian shorts: [0] frame count F, [1]
 * animation count, [2] ms a frame; then six shorts a frame (x, y, w, h in the image, anchor x,
 * anchor y); then at animTableOffset two shorts an animation (first frame, frame count).
 */
public class FrameSet {

    private final Image image;

    private final short[] data;

    public FrameSet(String imagePath, String tablePath) {
        try {
            this.image = Image.createImage(imagePath);
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(tablePath));
            // The counts in the header give the table's length.
            short[] head = new short[] { in.readShort(), in.readShort(), in.readShort() };
            // Three header shorts, six per frame and two per animation: 10 frames and 3 animations
            // make 69 shorts.
            short[] table = new short[3 + 6 * head[0] + 2 * head[1]];
            System.arraycopy(head, 0, table, 0, 3);
            for (int i = 3; i < table.length; i++) table[i] = in.readShort();
            in.close();
            this.data = table;
        } catch (IOException e) {
            // A missing image and a table that ends early both arrive here as an IOException.
            throw new RuntimeException(imagePath + ": " + e.getMessage());
        }
    }

    public final short[] getData() {
        return this.data;
    }

    public static int animTableOffset(short[] data) {
        return 3 + 6 * data[0];
    }

    /**
     * Draws a frame so that its anchor lands on x, y; flags -1 draws it as stored, else they are
     * a Sprite transform.
     */
    public final void draw(Graphics g, int frame, int flags, int x, int y) {
        // Six shorts per frame, after the three header shorts.
        int r = 3 + 6 * frame;
        g.drawRegion(this.image, this.data[r], this.data[r + 1], this.data[r + 2], this.data[r + 3],
                flags == -1 ? Sprite.TRANS_NONE : flags, x - this.data[r + 4], y - this.data[r + 5],
                Graphics.TOP | Graphics.LEFT);
    }
}
