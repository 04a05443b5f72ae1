package model;

public final class Pools
{
    /**
     * A visitor that a table resets, then hands each entry in turn. A visit returns 0 to go on
     * and any other value to end the walk.
     */
    public abstract static class Poolable
    {
        public abstract int visit(final Object o);

        public abstract void reset();
    }
}
