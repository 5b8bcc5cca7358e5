/*
 * Keeps primitive doubles with an optional boolean availability array that marks missing
 * positions. get boxes a value, or returns null when the position is unavailable, while getDouble
 * returns the stored number without that check. set updates flag and value together, and head,
 * tail and reindex give ReIndexedSeries views.
 */
package com.daltevex.molap.series;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

/**
 * A {@link Series series} of double values, optionally named and using sequential integer as keys.
 */
public class DoubleSeries extends AbstractSeries<Integer, Double> implements MutableSeries<Integer, Double> {
    private final Object name;
    /**
     * When non-null, a false entry marks that position missing; the array must cover the same
     * positions as values.
     */
    private final boolean[] available;
    private final double[] values;
    private final UniqueIndex<Integer> index;

    public DoubleSeries(final double[] values) {
        this.name = null;
        this.values = values;
        this.index = new IntegerRangeUniqueIndex(0, values.length - 1);
        this.available = null; // all available
    }

    public DoubleSeries(final Object name, final double[] values) {
        this.name = name;
        this.values = values;
        this.index = new IntegerRangeUniqueIndex(0, values.length - 1);
        this.available = null; // all available
    }

    /**
     * This constructor leaves the name null, as the first one does.
     */
    public DoubleSeries(final double[] values, boolean[] available) {
        this.name = null;
        this.values = values;
        this.index = new IntegerRangeUniqueIndex(0, values.length - 1);
        this.available = available; // some not available
    }

    @Override
    public Object getName() {
        return name;
    }

    @Override
    public Class getType() {
        return Double.class;
    }

    @Override
    public Double get(final Integer key) {
        final int position = key;
        return isNull(position) ? null : values[position];
    }

    public boolean isNull(int position) {
        // Positions are keys here, since the index spans 0 to values.length - 1.
        return available != null && !available[position];
    }

    public double getDouble(final Integer key) {
        // Ignores availability, so a missing position yields whatever number is stored there.
        return values[key];
    }

    @Override
    public Integer getKey(int i) {
        return index.getKey(i);
    }

    @Override
    public int size() {
        return index.getSize();
    }

    @Override
    public int getAddress(Integer key) {
        return index.getAddress(key);
    }

    @Override
    public void set(final Integer key, final Double value) {
        // Without an availability array null cannot be recorded, so it is refused.
        if (value == null && available == null) {
            throw new IllegalStateException("Null value not allowed");
        }
        if (available != null) {
            available[key] = value != null;
        }
        // A null only clears the flag and leaves the old number in values. Example: set(2, null)
        // then get(2) gives null, but getDouble(2) still gives the earlier number.
        if (value != null) {
            values[key] = value;
        }
    }

    @Override
    public Iterable<Integer> keys() {
        return this.index.keys();
    }

    @Override
    public <L> Series<L, Double> reindex(L... keys) {
        return ReIndexedSeries.over(this, DefaultUniqueIndex.fromArray(keys));
    }

    @Override
    public Series<Integer, Double> head(int count) {
        return reindex(index.head(count));
    }

    @Override
    public Series<Integer, Double> tail(int count) {
        return reindex(index.tail(count));
    }

    public <K> Series<K, Double> reindex(final UniqueIndex<K> index) {
        return ReIndexedSeries.over(this, index);
    }
}
