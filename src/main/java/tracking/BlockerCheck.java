package tracking;

import frames.FrameState;
import model.Item;

public final class BlockerCheck
{
    /**
     * False when item is among the first count entries of blockerTable, so the target takes its
     * place; true otherwise, so the target goes after it.
     */
    public static boolean canFollow(final FrameState frameState, final Item item, final Item target, final Item[] blockerTable, final int count) {
        for (int i = 0; i < count; ++i) {
            if (blockerTable[i] == item) {
                return false;
            }
        }
        return true;
    }
}
