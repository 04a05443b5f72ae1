/*
 * Models a placed item as a start and a length. The weight getter reports the start, and the index
 * getter reports the end, start plus length. reset puts the start back to 0. Position and Blockers
 * together name the items this one replaces.
 */
package model;

import frames.FrameState;

public class Item
{
    public float length;
    public float start;
    public int depth;
    public boolean done;
    public boolean fixed;
    public final Position position;
    public final Blockers blockers;

    public Item(final float length) {
        this.length = length;
        this.start = 0.0f;
        this.depth = 0;
        this.done = false;
        this.fixed = false;
        this.position = new Position();
        this.blockers = new Blockers();
    }

    public float getWeight() {
        return this.start;
    }

    public float getIndex() {
        return this.start + this.length;
    }

    public int getDepth() {
        return this.depth;
    }

    public boolean isDone() {
        return this.done;
    }

    public boolean isFixed() {
        return this.fixed;
    }

    public void reset() {
        this.start = 0.0f;
    }

    /**
     * Only start changes; the frame state and length are left as they were.
     */
    public void setLength(final FrameState frameState, final float offset) {
        this.start = offset;
    }

    /**
     * The items this item takes the place of: the first blockers.count entries of blockerTable.
     */
    public static final class Position
    {
        public Item[] blockerTable = new Item[0];
    }

    public static final class Blockers
    {
        public int count = 0;
    }
}
