/*
 * Immutable record of a dimension change: the source dimension plus the rows newly filtered and
 * unfiltered, either of which may be null, as after a strategy change.
 */
package com.daltevex.molap.subset;

public class DimensionEvent<R> {

    private final Dimension<R> dimension;
    private final Iterable<R> filtered;
    private final Iterable<R> unfiltered;

    public DimensionEvent(Dimension<R> dimension, Iterable<R> filtered, Iterable<R> unfiltered) {
        this.dimension = dimension;
        this.filtered = filtered;
        this.unfiltered = unfiltered;
    }

    public Dimension<R> getDimension() {
        return dimension;
    }

    public Iterable<R> getFiltered() {
        return filtered;
    }

    public Iterable<R> getUnfiltered() {
        return unfiltered;
    }
}
