/*
 * Checks the trackers' placement rules by placing 20-long items in a frame with limit 100 and head
 * padding 4, then asserting their starts, what the callback was told and what stays in each
 * tracker's table. Every placement goes through place, which passes the shared frame and a
 * callback that records "count checked" and returns the veto flag. Lists place from 0 upward and
 * the tree from the limit downward, each step being length plus padding. JUnit makes a new
 * instance per test, so the calls list and veto flag start fresh each time.
 */
package tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import frames.FrameState;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import model.Item;
import org.junit.Test;

public class SequenceTrackerTest
{
    private final FrameState frame = new FrameState(100, 4);
    // Each call the callback was told, as "count checked".
    private final List<String> calls = new ArrayList<String>();
    /**
     * Returned by the callback; setting it true vetoes every later placement.
     */
    private boolean veto = false;
    private final TrackingCallback callback = new TrackingCallback() {
        @Override
        public boolean intercept(final Item item, final int count, final boolean checked) {
            SequenceTrackerTest.this.calls.add(count + " " + checked);
            return SequenceTrackerTest.this.veto;
        }
    };

    /**
     * Returns the same item so a test can read its start after processing, or move it by changing
     * start.
     */
    private Item place(final SequenceTracker.Tracker tracker, final Item item) {
        tracker.process(item, this.frame, this.callback);
        return item;
    }

    private Item place(final SequenceTracker.Tracker tracker) {
        return this.place(tracker, new Item(20));
    }

    /**
     * Places fresh 20-long items one after another and collects each start, in order.
     */
    private List<Float> starts(final SequenceTracker.Tracker tracker, final int items) {
        final List<Float> starts = new ArrayList<Float>();
        for (int i = 0; i < items; ++i) {
            starts.add(this.place(tracker).getWeight());
        }
        return starts;
    }

    /**
     * The one blocker is tracked, so the new item should take tracked's place instead of going
     * after it.
     */
    private static Item replacing(final Item tracked) {
        final Item item = new Item(20);
        item.position.blockerTable = new Item[] { tracked };
        item.blockers.count = 1;
        return item;
    }

    @Test
    public void setUpGivesListsThenTreesAndKeepsChainAndTree() {
        final SequenceTracker trackers = new SequenceTracker();
        // A fresh SequenceTracker has list trackers for pending and active; reset(true) swaps both
        // for trees but must keep the very same chain and tree instances.
        assertEquals(SequenceTracker.ListTracker.class, trackers.pending.getClass());
        assertEquals(SequenceTracker.ListTracker.class, trackers.active.getClass());
        assertEquals(SequenceTracker.ChainTracker.class, trackers.chain.getClass());
        final SequenceTracker.ChainTracker chain = trackers.chain;
        final SequenceTracker.TreeTracker tree = trackers.tree;
        trackers.reset(true);
        assertTrue(trackers.pending instanceof SequenceTracker.TreeTracker);
        assertTrue(trackers.active instanceof SequenceTracker.TreeTracker);
        assertSame(chain, trackers.chain);
        assertSame(tree, trackers.tree);
    }

    @Test
    public void listPlacesTopDownAndStartsAgainPastTheLimit() {
        final SequenceTracker.ListTracker list = new SequenceTracker().pending;
        // Each step of 24 is length 20 plus padding 4; the fifth would start at 96 and end at 116,
        // past the limit of 100, so it starts again at 0.
        assertEquals(Arrays.asList(0f, 24f, 48f, 72f, 0f), this.starts(list, 5));
        // Counts told go 0 to 3, a restart is told as 1 and true, and the table then holds only
        // the new item.
        assertEquals(Arrays.asList("0 false", "1 false", "2 false", "3 false", "1 true"), this.calls);
        assertEquals(1, list.table.entries.size());
    }

    @Test
    public void chainStartsAgainOnlyPastTheLimitWhereAListAlsoDoesWhenTheFirstMoved() {
        final SequenceTracker trackers = new SequenceTracker();
        // Moving the first chain item to 10 shifts the chain: the next items go to 34 and 58, then
        // 82 plus 20 passes 100, so it starts again at 0.
        this.place(trackers.chain).start = 10;
        this.place(trackers.pending).start = 10;
        assertEquals(Arrays.asList(34f, 58f, 0f), this.starts(trackers.chain, 3));
        // The list starts again at once because its first item no longer sits at 0, even with room
        // left.
        assertEquals(0, this.place(trackers.pending).getWeight(), 0);
        assertEquals(Arrays.asList("0 false", "0 false", "1 false", "2 false", "1 true", "1 true"), this.calls);
    }

    @Test
    public void treePlacesBottomUpAndStartsAgainWithNoRoomLeft() {
        final SequenceTracker.TreeTracker tree = new SequenceTracker().tree;
        // Bottom-up: the first ends at the limit, 100 minus 20 gives 80, and each next is 24
        // lower; after 8 the next would be -16, so it starts again at 80.
        assertEquals(Arrays.asList(80f, 56f, 32f, 8f, 80f), this.starts(tree, 5));
        assertEquals(Arrays.asList("0 false", "1 false", "2 false", "3 false", "1 true"), this.calls);
        assertEquals(1, tree.pathTable.entries.size());
    }

    @Test
    public void treeStartsAgainWhenTheFirstNoLongerEndsAtTheLimit() {
        final SequenceTracker.TreeTracker tree = new SequenceTracker().tree;
        // Moved from 80 to 70, the first no longer ends at 100, so the second starts again at 80
        // and is left alone in the table.
        this.place(tree).start = 70;
        final Item item = this.place(tree);
        assertEquals(80, item.getWeight(), 0);
        assertEquals("1 true", this.calls.get(1));
        assertEquals(Arrays.asList(item), tree.pathTable.entries);
    }

    @Test
    public void vetoLeavesItemAndTableAsTheyWere() {
        final SequenceTracker trackers = new SequenceTracker();
        // Four list items and one tree item give tables to compare against after the vetoed
        // placements.
        this.starts(trackers.pending, 4);
        this.starts(trackers.tree, 1);
        final List<Object> list = new ArrayList<Object>(trackers.pending.table.entries);
        final List<Object> tree = new ArrayList<Object>(trackers.tree.pathTable.entries);
        this.veto = true;
        for (final SequenceTracker.Tracker tracker : new SequenceTracker.Tracker[] { trackers.pending, trackers.tree }) {
            final Item item = new Item(20);
            item.start = 50;
            // A veto leaves the start as it was before processing, 50 here, not a placed value.
            assertEquals(50, this.place(tracker, item).getWeight(), 0);
        }
        assertEquals(list, trackers.pending.table.entries);
        assertEquals(tree, trackers.tree.pathTable.entries);
    }

    @Test
    public void clearAndClearAllStartAgainFromTheEdge() {
        final SequenceTracker trackers = new SequenceTracker();
        this.starts(trackers.pending, 2);
        trackers.pending.clear();
        assertEquals(0, this.place(trackers.pending).getWeight(), 0);
        this.starts(trackers.chain, 2);
        this.starts(trackers.tree, 2);
        // clearAll must cope with active being null and still clear pending, chain and tree.
        trackers.active = null;
        trackers.clearAll();
        assertEquals(Arrays.asList(0f), this.starts(trackers.pending, 1));
        assertEquals(Arrays.asList(0f), this.starts(trackers.chain, 1));
        assertEquals(Arrays.asList(80f), this.starts(trackers.tree, 1));
    }

    @Test
    public void replacingItemTakesTheBlockersPlaceWhichLeavesTheTable() {
        final SequenceTracker trackers = new SequenceTracker();
        final List<Item> list = new ArrayList<Item>();
        final List<Item> tree = new ArrayList<Item>();
        for (int i = 0; i < 3; ++i) {
            list.add(this.place(trackers.pending));
            tree.add(this.place(trackers.tree));
        }
        this.calls.clear();
        final Item overList = this.place(trackers.pending, replacing(list.get(1)));
        final Item overTree = this.place(trackers.tree, replacing(tree.get(1)));
        // The replaced items sat at 24 and 56, so the new items take those starts and each tells
        // count 1; the replaced item leaves its table and the new one goes to the end.
        assertEquals(24, overList.getWeight(), 0);
        assertEquals(56, overTree.getWeight(), 0);
        assertEquals(Arrays.asList("1 false", "1 false"), this.calls);
        assertEquals(Arrays.asList(list.get(0), list.get(2), overList), trackers.pending.table.entries);
        assertEquals(Arrays.asList(tree.get(0), tree.get(2), overTree), trackers.tree.pathTable.entries);
    }

    @Test
    public void overflowGoesToTheLowestDepthTheLaterWinningATie() {
        final SequenceTracker.ListTracker list = new SequenceTracker().pending;
        final int[] depths = { 1, 0, 0, 1 };
        for (final int depth : depths) {
            // Four list items at 0, 24, 48 and 72 with depths 1, 0, 0, 1.
            this.place(list).depth = depth;
        }
        // A 40-long item cannot follow the one at 72, since 112 passes 100; it lands at 48, the
        // start of the later of the two depth-0 items.
        assertEquals(48, this.place(list, new Item(40)).getWeight(), 0);
    }

    @Test
    public void trackedItemProcessedAgainKeepsItsPlace() {
        final SequenceTracker trackers = new SequenceTracker();
        final Item first = this.place(trackers.pending);
        final Item second = this.place(trackers.pending);
        this.place(trackers.tree);
        final Item upper = this.place(trackers.tree);
        // Processing a tracked item again gives back its own start, 0, 24 and 56 here, and adds no
        // second table entry.
        assertEquals(0, this.place(trackers.pending, first).getWeight(), 0);
        assertEquals(24, this.place(trackers.pending, second).getWeight(), 0);
        assertEquals(56, this.place(trackers.tree, upper).getWeight(), 0);
        assertEquals(2, trackers.pending.table.entries.size());
        assertEquals(2, trackers.tree.pathTable.entries.size());
    }

    @Test
    public void doneItemIsLeftAsItIs() {
        final SequenceTracker trackers = new SequenceTracker();
        for (final SequenceTracker.Tracker tracker : new SequenceTracker.Tracker[] { trackers.pending, trackers.tree }) {
            final Item item = new Item(20);
            item.start = 50;
            item.done = true;
            // A done item keeps its start, the callback is never called and no table gains it.
            assertEquals(50, this.place(tracker, item).getWeight(), 0);
        }
        assertTrue(this.calls.isEmpty());
        assertTrue(trackers.pending.table.isEmpty());
        assertTrue(trackers.tree.pathTable.isEmpty());
    }

    @Test
    public void fixedItemIsPlacedToldCountZeroAndNotTracked() {
        final SequenceTracker trackers = new SequenceTracker();
        final float[] starts = { 50, 30, -5 };
        // Fixed items: 50 on the list goes to 0, 30 on the tree stays at 30, and -5 on the tree
        // goes to 80; each tells count 0 and false, and none is tracked.
        final float[] placed = { 0, 30, 80 };
        for (int i = 0; i < starts.length; ++i) {
            final Item item = new Item(20);
            item.start = starts[i];
            item.fixed = true;
            assertEquals(placed[i], this.place(i == 0 ? trackers.pending : trackers.tree, item).getWeight(), 0);
        }
        assertEquals(Arrays.asList("0 false", "0 false", "0 false"), this.calls);
        assertTrue(trackers.pending.table.isEmpty());
        assertTrue(trackers.tree.pathTable.isEmpty());
    }
}
