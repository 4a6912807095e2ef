package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one animation of a FrameSet: frameIndex counts within the animation, frame is the
 * frame in the set.
 */
public class AnimCursor {

    FrameSet frameSet;

    int animId;

    int frameIndex;

    int frame;

    /** Set once the last frame of the animation has shown. */
    boolean finished;

    private boolean loop;

    private int loopStart;

    private int elapsed;

    private int mode;

    public AnimCursor(FrameSet frameSet, int animId, boolean loop) {
        this.frameSet = frameSet;
        // Plays from frame 0 and loops back to frame 0.
        play(animId, 0, 0, loop);
    }

    /**
     * Starts animId at frame startAt; a looping animation goes back to loopStart after its last
     * frame.
     */
    public final void play(int animId, int loopStart, int startAt, boolean loop) {
        this.animId = animId;
        this.loopStart = loopStart;
        this.loop = loop;
        this.frameIndex = startAt;
        this.elapsed = 0;
        this.finished = false;
        setFrame();
    }

    /**
     * Mode 1 holds the last frame instead of looping.
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void update(int delta) {
        short[] data = this.frameSet.getData();
        this.elapsed += delta;
        // A large delta passes several frames at once; data[2] must be above 0 for this loop to
        // end.
        while (this.elapsed >= data[2]) {
            this.elapsed -= data[2];
            // The second short of an animation's entry is its frame count.
            if (this.frameIndex + 1 < data[FrameSet.animTableOffset(data) + (this.animId << 1) + 1]) {
                this.frameIndex++;
            } else {
                // finished stays set while a looping animation repeats; only play clears it.
                this.finished = true;
                // Without loop, or in mode 1, frameIndex stays on the last frame.
                if (this.loop && this.mode != 1) this.frameIndex = this.loopStart;
            }
        }
        setFrame();
    }

    public final void drawAt(Graphics g, int x, int y) {
        this.frameSet.draw(g, this.frame, -1, x, y);
    }

    private void setFrame() {
        short[] data = this.frameSet.getData();
        // The animation's first frame plus frameIndex: a first frame of 12 and a frameIndex of 3
        // give frame 15.
        this.frame = data[FrameSet.animTableOffset(data) + (this.animId << 1)] + this.frameIndex;
    }
}
