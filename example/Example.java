/*
 * Drives the trackers the way a caller would and prints each placement as its start and end. One
 * callback lets every placement through and prints the count and checked flag it is given; the
 * other vetoes every placement. The steps show a list tracker, the chain, pending swapped for a
 * tree by reset(true), an item that replaces a tracked one, a veto and clearAll.
 */
import frames.FrameState;
import model.Item;
import tracking.SequenceTracker;
import tracking.TrackingCallback;

/**
 * Plays a caller of the library. Run after the build: java -cp target/classes example/Example.java
 */
public final class Example
{
    public static void main(final String[] args) {
        // Limit 100 and head padding 4: with items 20 long, list placements step by 24, so the
        // three pending items land at 0, 24 and 48.
        final FrameState frame = new FrameState(100, 4);
        final TrackingCallback pass = new TrackingCallback() {
            @Override
            public boolean intercept(final Item item, final int count, final boolean checked) {
                System.out.print("  count " + count + ", checked " + checked);
                return false;
            }
        };
        final TrackingCallback veto = new TrackingCallback() {
            @Override
            public boolean intercept(final Item item, final int count, final boolean checked) {
                System.out.print("  vetoed");
                return true;
            }
        };
        final SequenceTracker trackers = new SequenceTracker();
        System.out.println("pending, a list, top-down:");
        for (int i = 0; i < 3; ++i) {
            place(trackers.pending, frame, pass, new Item(20));
        }
        System.out.println("chain:");
        place(trackers.chain, frame, pass, new Item(20));
        place(trackers.chain, frame, pass, new Item(20));
        trackers.reset(true);
        System.out.println("pending after reset(true), a tree, bottom-up:");
        place(trackers.pending, frame, pass, new Item(20));
        final Item tracked = place(trackers.pending, frame, pass, new Item(20));
        final Item replacing = new Item(20);
        // Making tracked the one blocker means the new item takes tracked's place rather than
        // following it.
        replacing.position.blockerTable = new Item[] { tracked };
        replacing.blockers.count = 1;
        place(trackers.pending, frame, pass, replacing);
        System.out.println("a placement vetoed, the new item keeps its unplaced start of 0:");
        place(trackers.pending, frame, veto, new Item(20));
        // clearAll empties the trackers, so the next pending item starts from the edge again.
        trackers.clearAll();
        System.out.println("after clearAll():");
        place(trackers.pending, frame, pass, new Item(20));
    }

    private static Item place(final SequenceTracker.Tracker tracker, final FrameState frame, final TrackingCallback callback, final Item item) {
        tracker.process(item, frame, callback);
        // Weight reads the start and index reads the end, start plus length, so the first item
        // prints 0 to 20.
        System.out.println(" -> " + item.getWeight() + " to " + item.getIndex());
        return item;
    }
}
