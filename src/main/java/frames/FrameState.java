/*
 * Holds a frame's fixed limit and head padding, plus working copies of both that reset copies back
 * from the fixed values. The constructor calls reset so the copies start out equal.
 */
package frames;

import model.Frame;

public final class FrameState implements Frame
{
    public final float frameLimit;
    public final int frameHead;
    public float limit;
    public final Padding padding;

    public FrameState(final float limit, final int head) {
        this.frameLimit = limit;
        this.frameHead = head;
        this.padding = new Padding();
        this.reset();
    }

    /**
     * Puts limit and the head padding back to the frame's own values.
     */
    public void reset() {
        this.limit = this.frameLimit;
        this.padding.head = this.frameHead;
    }

    public static final class Padding
    {
        public int head;
    }
}
