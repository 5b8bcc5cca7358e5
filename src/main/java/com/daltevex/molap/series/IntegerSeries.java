/*
 * Keeps primitive ints with an optional availability array, which is null when every position
 * holds a value. The Integer[] constructor unboxes the values and creates that array only when it
 * meets the first null, while the other constructors take both arrays from the caller. get returns
 * null for unavailable positions and getInt returns the raw int; set keeps flag and value in step.
 */
package com.daltevex.molap.series;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.Arrays;

/**
 * A {@link Series series} of integer values, optionally named and using sequential integer as keys.
 */
public class IntegerSeries extends AbstractSeries<Integer, Integer> implements MutableSeries<Integer, Integer> {
    private final Object name;
    private final boolean[] available;
    private final int[] values;
    private final UniqueIndex<Integer> index;

    public IntegerSeries(final Integer[] values) {
        this.name = null;
        this.values = new int[values.length];
        // Stays null while no null value has appeared.
        boolean[] available = null;
        for (int i = 0; i < values.length; i++) {
            final Integer value;
            if ((value = values[i]) != null) {
                this.values[i] = value;
                if (available != null) {
                    available[i] = true;
                }
            } else {
                // On the first null the array is created and filled with true, so earlier
                // positions count as present. Example: {5, null, 7} gives values {5, 0, 7} and
                // available {true, false, true}; the 0 is the int array default.
                if (available == null) { // mixed -> init
                    Arrays.fill(available = new boolean[values.length], true);
                }
                available[i] = false;
            }
        }
        // With no nulls in the input the field stays null, and set(key, null) then throws.
        this.available = available;

        this.index = new IntegerRangeUniqueIndex(0, values.length - 1);
    }

    public IntegerSeries(final int[] values, boolean[] available) {
        this.name = null;
        this.values = values;
        this.index = new IntegerRangeUniqueIndex(0, values.length - 1);
        this.available = available; // some not available
    }

    public IntegerSeries(final Object name, final int[] values, boolean[] available) {
        this.name = name;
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
        return Integer.class;
    }

    @Override
    public Integer get(final Integer key) {
        final int position = key;
        return isNull(position) ? null : values[position];
    }

    public boolean isNull(int position) {
        return available != null && !available[position];
    }

    public int getInt(final Integer key) {
        // Skips the availability check, so a missing position returns the int stored there, which
        // is 0 for nulls from the Integer[] constructor until set.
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
    public void set(final Integer key, final Integer value) {
        if (value == null && available == null) {
            throw new IllegalStateException("Null value not allowed");
        }

        if (available != null) {
            available[key] = value != null;
        }
        // A null only clears the flag; the old int stays in values, and getInt still returns it.
        if (value != null) {
            values[key] = value;
        }
    }

    @Override
    public Iterable<Integer> keys() {
        return this.index.keys();
    }

    @Override
    public <L> Series<L, Integer> reindex(L... keys) {
        return ReIndexedSeries.over(this, DefaultUniqueIndex.fromArray(keys));
    }

    @Override
    public Series<Integer, Integer> head(int count) {
        return reindex(index.head(count));
    }

    @Override
    public Series<Integer, Integer> tail(int count) {
        return reindex(index.tail(count));
    }

    public <K> Series<K, Integer> reindex(final UniqueIndex<K> index) {
        return ReIndexedSeries.over(this, index);
    }
}
