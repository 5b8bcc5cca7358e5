/*
 * Backs a series with a float array plus an optional availability array that marks missing
 * positions. get returns a boxed Float or null, and getDouble widens the raw float to double
 * without checking availability. set keeps flag and value together and refuses null when there is
 * no availability array.
 */
package com.daltevex.molap.series;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

/**
 * A {@link Series series} of float values, optionally named and using sequential integer as keys.
 */
public class FloatSeries extends AbstractSeries<Integer, Float> implements MutableSeries<Integer, Float> {
    private final Object name;
    /**
     * A false entry marks that position missing; null stands for no missing positions.
     */
    private final boolean[] available;
    private final float[] values;
    private final UniqueIndex<Integer> index;

    public FloatSeries(final float[] values) {
        this.name = null;
        this.values = values;
        this.index = new IntegerRangeUniqueIndex(0, values.length - 1);
        this.available = null; // all available
    }

    public FloatSeries(final Object name, final float[] values) {
        this.name = name;
        this.values = values;
        this.index = new IntegerRangeUniqueIndex(0, values.length - 1);
        this.available = null; // all available
    }

    /**
     * Leaves the name null.
     */
    public FloatSeries(final float[] values, boolean[] available) {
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
        return Float.class;
    }

    @Override
    public Float get(final Integer key) {
        // The key is used directly as the array position, so a key beyond the array throws
        // ArrayIndexOutOfBoundsException.
        final int position = key;
        return isNull(position) ? null : values[position];
    }

    public boolean isNull(int position) {
        return available != null && !available[position];
    }

    public double getDouble(final Integer key) {
        // Widening keeps the float's exact value, so 0.1f reads as about 0.10000000149, not 0.1.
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
    public void set(final Integer key, final Float value) {
        // A null with no availability array throws; with one, a null clears the flag and leaves
        // the stored float untouched.
        if (value == null && available == null) {
            throw new IllegalStateException("Null value not allowed");
        }
        if (available != null) {
            available[key] = value != null;
        }
        if (value != null) {
            values[key] = value;
        }
    }

    @Override
    public Iterable<Integer> keys() {
        return this.index.keys();
    }

    @Override
    public <L> Series<L, Float> reindex(L... keys) {
        return ReIndexedSeries.over(this, DefaultUniqueIndex.fromArray(keys));
    }

    @Override
    public Series<Integer, Float> head(int count) {
        return reindex(index.head(count));
    }

    @Override
    public Series<Integer, Float> tail(int count) {
        return reindex(index.tail(count));
    }

    public <K> Series<K, Float> reindex(final UniqueIndex<K> index) {
        return ReIndexedSeries.over(this, index);
    }


}
