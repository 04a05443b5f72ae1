/*
 * Keeps tables of items and, for each item handed to a tracker, decides the offset to give it, how
 * many earlier entries it follows, and whether the table must be emptied first. SequenceTracker
 * owns four trackers: pending and active are rebuilt on every reset as list or tree trackers,
 * while chain and tree are created once and then kept. A tracker's process walks its table with a
 * visitor (Node or Cursor) that records candidate neighbours and copies them into a Snapshot. From
 * that Snapshot it picks the offset and the entry to replace. A callback may veto the update;
 * otherwise the item is reset, given its length at that offset and written into the table.
 */
package tracking;

import frames.FrameState;
import frames.Table;
import model.Frame;
import model.Item;
import model.Pools;

public final class SequenceTracker {
    /**
     * All four are non-null once the constructor has run reset(false); being public they can still
     * be replaced, which is why clearAll checks each one.
     */
    public ListTracker pending = null;
    public ListTracker active = null;
    public ChainTracker chain = null;
    public TreeTracker tree = null;

    public SequenceTracker() {
        this.reset(false);
    }

    /**
     * Rebuilds pending and active on every call, discarding their contents: as TreeTrackers when
     * the flag is true, as ListTrackers otherwise. chain and tree are only created while null, so
     * their tables survive repeated resets.
     */
    public final void reset(final boolean enableTreeExtension) {
        this.pending = (enableTreeExtension ? new TreeTracker() : new ListTracker());
        this.active = (enableTreeExtension ? new TreeTracker() : new ListTracker());
        if (this.chain == null) {
            this.chain = new ChainTracker();
        }
        if (this.tree == null) {
            this.tree = new TreeTracker();
        }
    }

    /**
     * Empties each tracker's table in place instead of swapping trackers as reset does; each clear
     * also sets that tracker's cleared flag.
     */
    public final void clearAll() {
        if (this.pending != null) {
            this.pending.clear();
        }
        if (this.active != null) {
            this.active.clear();
        }
        if (this.chain != null) {
            this.chain.clear();
        }
        if (this.tree != null) {
            this.tree.clear();
        }
    }

    /**
     * Places each new item after the best earlier entry that its Node visitor finds in the table.
     */
    public static class ListTracker implements Tracker
    {
        public Table table;
        public boolean cleared;
        public Node node;
        
        public ListTracker() {
            this.table = new Table(1, false);
            this.cleared = false;
            this.node = new Node();
        }
        
        /**
         * Blocked when the offset is negative, when the first visited entry has a positive weight,
         * or when the item would end past the frame limit. With limit 10 and item length 3, offset
         * 6 passes (6 + 3 = 9) if the first entry weighs 0, and offset 8 fails.
         */
        public boolean isBlocked(final Item item, final Frame frame, final float offset, final Item next) {
            final FrameState frameState = (FrameState)frame;
            frameState.reset();
            return offset < 0.0f || (next != null && next.getWeight() > 0.0f) || offset + item.length > frameState.limit;
        }
        
        @Override
        public void process(final Item item, final Frame frame, final Callback callback) {
            // Done items are skipped entirely: no callback, no length change and no table update.
            if (item.isDone()) {
                return;
            }
            final FrameState frameState = (FrameState)frame;
            frameState.reset();
            int count = 0;
            float offset = 0.0f;
            // fixed starts as the item's own flag and is reused below to mean the table is left
            // unchanged after the length is set.
            boolean fixed = item.isFixed();
            // remaining becomes count, and it stays 1 when the table is cleared.
            int remaining = 1;
            boolean checked = !fixed && !this.table.isEmpty();
            Item replaced = null;
            final int padding = frameState.padding.head;
            boolean shouldClear;
            if (!fixed) {
                // Reset before the walk so the Node examines entries; a clear during the walk sets
                // it again and makes the Node skip the rest.
                this.cleared = false;
                this.node.state = frameState;
                this.node.target = item;
                this.table.traverse(this.node);
                final Snapshot snapshot = this.node.createSnapshot();
                final int depth = snapshot.depth;
                final Item last = snapshot.last;
                final Item first = snapshot.first;
                final Item match = snapshot.match;
                final Item lowest = snapshot.lowest;
                final boolean overflow = snapshot.overflow;
                // reachedTarget means the item is already in the table; it keeps fixed true only
                // in the last == item branch below.
                fixed = snapshot.reachedTarget;
                checked = snapshot.checked;
                boolean evaluate;
                float length;
                // Branches in priority order: a recorded last entry, an overflow with a lowest
                // entry, a lone match, an empty walk, then the first entry. With limit 10, head
                // padding 1 and item length 3: entry A (weight 0) fails canFollow and becomes
                // last, and entry B (index 5) passes and becomes match, so length is 5 + 1 = 6 and
                // A is the entry to replace.
                if (last != null) {
                    if (match != null) {
                        length = match.getIndex() + padding;
                    }
                    else {
                        length = last.getWeight();
                    }
                    if (last == item) {
                        replaced = null;
                        evaluate = true;
                    }
                    else {
                        replaced = last;
                        evaluate = true;
                        fixed = false;
                    }
                }
                else if (overflow && lowest != null) {
                    length = lowest.getWeight();
                    evaluate = false;
                    fixed = false;
                }
                else if (match != null) {
                    length = match.getIndex() + padding;
                    replaced = null;
                    checked = false;
                    evaluate = true;
                }
                else if (first == null) {
                    frameState.reset();
                    length = offset;
                    replaced = null;
                    evaluate = true;
                }
                else {
                    length = first.getWeight();
                    replaced = first;
                    evaluate = true;
                    fixed = false;
                }
                if (evaluate) {
                    shouldClear = this.isBlocked(item, frameState, length, first);
                }
                else {
                    shouldClear = false;
                }
                // A blocked length falls back to offset 0 with count 1, and the table is cleared
                // below. Otherwise count is the number of visited entries, less one when an entry
                // is replaced: in the worked case depth 2 gives count 1, and the item goes at 6.
                if (shouldClear) {
                    frameState.reset();
                    length = offset;
                    checked = true;
                }
                else if (replaced != null) {
                    remaining = depth - 1;
                }
                else {
                    remaining = depth;
                }
                frameState.reset();
                // A zero length always writes the item into the table, even when it was already
                // there.
                if (length == offset) {
                    offset = length;
                    count = remaining;
                    fixed = false;
                }
                else {
                    offset = length;
                    count = remaining;
                }
            }
            else {
                shouldClear = false;
            }
            // A non-null callback must be a TrackingCallback or the cast fails; when it
            // intercepts, nothing below runs, so the table, the cleared flag and the item's length
            // are unchanged.
            if (callback != null && ((TrackingCallback) callback).intercept(item, count, checked)) {
                return;
            }
            // Clearing before the add leaves the item as the only entry after a blocked placement.
            if (shouldClear) {
                this.clear();
            }
            item.reset();
            item.setLength(frameState, offset);
            if (!fixed) {
                // replaced may be null here, when no predecessor was chosen.
                this.table.remove(replaced);
                this.table.add(item);
            }
        }
        
        @Override
        public void clear() {
            // Setting cleared makes a Node still walking this table skip the entries it has not
            // reached.
            this.cleared = true;
            this.table.clear();
        }
        
        /**
         * Visitor that records, during one walk of the table, the entries that bound where the
         * target item may go.
         */
        public final class Node extends Pools.Poolable
        {
            public FrameState state;
            public int count;
            public Item last;
            public Item first;
            public Item match;
            public Item lowest;
            public Item target;
            public boolean overflow;
            public boolean reachedTarget;
            public boolean checked;
            
            public Node() {
                this.count = 0;
                this.last = null;
                this.first = null;
                this.match = null;
                this.lowest = null;
                this.target = null;
                this.overflow = false;
                this.reachedTarget = false;
                this.checked = false;
            }
            
            /**
             * Counts each entry reached before a clear, including the target, which becomes last
             * and undoes any match. Entries whose weight plus the target's length exceeds the
             * frame limit only set overflow. The rest compete for lowest (smallest depth, later
             * entry on a tie) and are tested with canFollow. The method returns 0 only for an
             * entry canFollow accepts, which becomes match; every other path returns 1, and a
             * rejected entry becomes last.
             */
            @Override
            public final int visit(final Object o) {
                final Item item = (Item)o;
                if (ListTracker.this.cleared) {
                    return 1;
                }
                ++this.count;
                if (item == this.target) {
                    this.last = item;
                    this.match = null;
                    this.reachedTarget = true;
                    this.checked = false;
                    return 1;
                }
                if (this.first == null) {
                    this.first = item;
                }
                if (item.getWeight() + this.target.length > this.state.limit) {
                    this.overflow = true;
                    return 1;
                }
                if (this.lowest == null || this.lowest.getDepth() >= item.getDepth()) {
                    this.lowest = item;
                }
                this.checked = BlockerCheck.canFollow(this.state, item, this.target, this.target.position.blockerTable, this.target.blockers.count);
                if (this.checked) {
                    this.match = item;
                    return 0;
                }
                this.last = item;
                return 1;
            }
            
            /**
             * Copies the walk results into a new Snapshot; blocker stays null because the Node
             * never sets it.
             */
            public final Snapshot createSnapshot() {
                final Snapshot snapshot = new Snapshot();
                snapshot.depth = this.count;
                snapshot.first = this.first;
                snapshot.last = this.last;
                snapshot.match = this.match;
                snapshot.lowest = this.lowest;
                snapshot.overflow = this.overflow;
                snapshot.reachedTarget = this.reachedTarget;
                snapshot.checked = this.checked;
                return snapshot;
            }
            
            /**
             * Keeps state and target, which process assigns before each walk.
             */
            @Override
            public final void reset() {
                this.count = 0;
                this.lowest = null;
                this.match = null;
                this.first = null;
                this.last = null;
                this.checked = false;
                this.reachedTarget = false;
                this.overflow = false;
            }
        }
    }
    
    /**
     * Same placement as ListTracker, except that only running past the frame limit blocks:
     * negative offsets and a weighted first entry are allowed.
     */
    public static class ChainTracker extends ListTracker
    {
        @Override
        public boolean isBlocked(final Item item, final Frame frame, final float offset, final Item next) {
            return offset + item.length > ((FrameState)frame).limit;
        }
    }
    
    /**
     * Places items back from the frame limit rather than forward from zero, keeping them in
     * pathTable and walking it with a Cursor.
     */
    public static final class TreeTracker extends ChainTracker
    {
        public Cursor cursor;
        public Table pathTable;
        
        public TreeTracker() {
            this.cursor = new Cursor();
            this.pathTable = new Table(2, false);
        }
        
        @Override
        public final boolean isBlocked(final Item item, final Frame frame, final float offset, final Item next) {
            final FrameState frameState = (FrameState)frame;
            frameState.reset();
            return offset < 0.0f || (next != null && next.getIndex() != frameState.limit);
        }
        
        @Override
        public final void process(final Item item, final Frame frame, final Callback callback) {
            if (item.isDone()) {
                return;
            }
            // A fixed item keeps its weight as offset; any other item, or a fixed one with
            // negative weight, sits flush against the limit: limit 10 and length 3 give 7.
            boolean fixed = item.isFixed();
            float offset;
            if (fixed) {
                offset = item.getWeight();
            }
            else {
                offset = -1.0f;
            }
            int count = 1;
            boolean shouldClear = false;
            boolean checked = !fixed && !this.pathTable.isEmpty();
            final FrameState frameState = (FrameState)frame;
            frameState.reset();
            if (offset < 0.0f) {
                offset = frameState.limit - item.length;
            }
            Item replaced = null;
            // The Cursor starts from that flush offset and lowers it each time an entry accepts
            // the item.
            if (!fixed) {
                this.cleared = false;
                this.cursor.limit = offset;
                this.cursor.state = frameState;
                this.cursor.target = item;
                this.pathTable.traverse(this.cursor);
                final Snapshot snapshot = this.cursor.createSnapshot();
                offset = this.cursor.limit;
                final int depth = snapshot.depth;
                final Item first = snapshot.first;
                replaced = snapshot.blocker;
                // The Cursor never sets reachedTarget, so fixed is false after every walk, and the
                // item is always written into pathTable.
                fixed = snapshot.reachedTarget;
                checked = snapshot.checked;
                shouldClear = this.isBlocked(item, frameState, offset, first);
                // A blocked walk puts the item back at limit minus length with count 1, and
                // pathTable is cleared below. Otherwise the offset is non-negative, so checked
                // ends false. With limit 10, length 3, head padding 1 and a first entry at index
                // 10, weight 9, that accepts the item: offset 9 - 1 - 3 = 5, depth 1, count 1.
                if (shouldClear) {
                    offset = frameState.limit - item.length;
                    checked = true;
                }
                else {
                    frameState.reset();
                    if (offset >= 0.0f) {
                        checked = false;
                    }
                    if (replaced != null) {
                        count = depth - 1;
                    }
                    else {
                        count = depth;
                    }
                }
            }
            else {
                // Fixed items report count 0 and leave pathTable untouched.
                count = 0;
            }
            if (callback != null && ((TrackingCallback) callback).intercept(item, count, checked)) {
                return;
            }
            if (shouldClear) {
                this.clear();
            }
            item.reset();
            item.setLength(frameState, offset);
            if (!fixed) {
                this.pathTable.remove(replaced);
                this.pathTable.add(item);
            }
        }
        
        @Override
        public final void clear() {
            this.cleared = true;
            this.pathTable.clear();
        }
        
        /**
         * Visitor that walks pathTable, narrowing limit as entries accept the target and
         * remembering the last entry that rejected it.
         */
        public final class Cursor extends Pools.Poolable
        {
            public float limit;
            public FrameState state;
            public int count;
            public Item blocker;
            public Item first;
            public Item target;
            public boolean checked;
            
            public Cursor() {
                this.count = 0;
                this.blocker = null;
                this.first = null;
                this.target = null;
                this.checked = false;
            }
            
            @Override
            public final int visit(final Object o) {
                final Item item = (Item)o;
                if (TreeTracker.this.cleared) {
                    return 1;
                }
                ++this.count;
                if (item == this.target) {
                    this.blocker = null;
                    this.checked = false;
                    return 1;
                }
                if (this.first == null) {
                    this.first = item;
                    if (item.getIndex() != this.state.limit) {
                        return 1;
                    }
                }
                this.state.reset();
                if (this.limit < 0.0f) {
                    this.blocker = null;
                    return 1;
                }
                this.checked = BlockerCheck.canFollow(this.state, item, this.target, this.target.position.blockerTable, this.target.blockers.count);
                if (this.checked) {
                    this.limit = item.getWeight() - this.state.padding.head - this.target.length;
                    return 0;
                }
                this.blocker = item;
                return 1;
            }
            
            /**
             * Only depth, first, blocker and checked are copied; process reads the narrowed limit
             * from the Cursor itself.
             */
            public final Snapshot createSnapshot() {
                final Snapshot snapshot = new Snapshot();
                snapshot.depth = this.count;
                snapshot.first = this.first;
                snapshot.blocker = this.blocker;
                snapshot.checked = this.checked;
                return snapshot;
            }
            
            /**
             * limit, state and target are left alone; process assigns all three before each walk.
             */
            @Override
            public final void reset() {
                this.count = 0;
                this.first = null;
                this.blocker = null;
                this.checked = false;
            }
        }
    }
    
    // Result of one traversal of a tracker's table.
    public static final class Snapshot
    {
        /**
         * The Node fills last, match, lowest, overflow and reachedTarget, the Cursor fills
         * blocker, and both fill depth, first and checked.
         */
        public int depth;
        public Item last;
        public Item first;
        public Item match;
        public Item lowest;
        public Item blocker;
        public boolean overflow;
        public boolean reachedTarget;
        public boolean checked;
        
        public Snapshot() {
            this.depth = 0;
            this.last = null;
            this.first = null;
            this.match = null;
            this.lowest = null;
            this.blocker = null;
            this.overflow = false;
            this.reachedTarget = false;
            this.checked = false;
        }
    }
    
    /**
     * process places one item and may clear the table first; clear empties the table and flags any
     * walk still running over it.
     */
    public interface Tracker
    {
        void process(final Item item, final Frame frame, final Callback callback);
        
        void clear();
    }
    
    /**
     * Both process implementations cast a non-null Callback to TrackingCallback before asking it
     * to intercept.
     */
    public interface Callback
    {
    }
}
