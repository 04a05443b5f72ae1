package tracking;

import model.Item;

/**
 * The caller's callback: intercept returns true to veto the placement.
 */
public interface TrackingCallback extends SequenceTracker.Callback
{
    boolean intercept(final Item item, final int count, final boolean checked);
}
