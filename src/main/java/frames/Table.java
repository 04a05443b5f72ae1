package frames;

import java.util.ArrayList;
import model.Pools;

/**
 * Keeps its entries in the order they were added.
 */
public final class Table
{
    public final ArrayList<Object> entries;
    public final boolean duplicates;

    public Table(final int capacity, final boolean duplicates) {
        this.entries = new ArrayList<Object>(capacity);
        this.duplicates = duplicates;
    }

    public boolean isEmpty() {
        return this.entries.isEmpty();
    }

    public void add(final Object entry) {
        if (this.duplicates || !this.entries.contains(entry)) {
            this.entries.add(entry);
        }
    }

    public void remove(final Object entry) {
        this.entries.remove(entry);
    }

    public void clear() {
        this.entries.clear();
    }

    /**
     * Resets the visitor, then visits the entries in order until a visit returns non-zero.
     */
    public void traverse(final Pools.Poolable visitor) {
        visitor.reset();
        for (final Object entry : this.entries) {
            if (visitor.visit(entry) != 0) {
                return;
            }
        }
    }
}
