/*
 * Holds a series of long values keyed by the positions 0 to length-1, with an optional
 * availability array that marks missing entries. When the availability array is null, every entry
 * counts as present and null writes are refused. Reads and writes use the key directly as the
 * array position. Reindexing, head and tail return ReIndexedSeries views over this series, so the
 * views show later writes.
 */
package com.daltevex.molap.series;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

import java.util.Arrays;

public class LongSeries extends AbstractSeries<Integer, Long> implements MutableSeries<Integer, Long> {

    private final Object name;
    /**
     * Null means every entry is present; otherwise false at position i marks entry i as missing.
     */
    private final boolean available[];
    private final long values[];
    private final UniqueIndex<Integer> index;

    public LongSeries(Long[] values) {
        this.name = null;
        this.values = new long[values.length];
        // Allocated only when the first null is met, so an input with no nulls leaves availability
        // null.
        boolean[] available = null;

        for (int i = 0; i < values.length; i++) {
            Long value = values[i];
            if (value != null) {
                this.values[i] = value;
                if (available != null) {
                    available[i] = true;
                }
            } else {
                if (available == null) {
                    available = new boolean[values.length];
                    // Entries before the first null are non-null, so filling with true marks them
                    // present. For {5, null, 7} this gives values {5, 0, 7} and availability
                    // {true, false, true}.
                    Arrays.fill(available, true);
                }
                available[i] = false;
            }
        }

        this.available = available;

        // An empty input gives the range 0 to -1.
        this.index = new IntegerRangeUniqueIndex(0, values.length - 1);
    }

    public LongSeries(long[] values, boolean[] available) {
        this.name = null;
        // The caller's arrays are kept as they are, so writes through set change them too.
        this.values = values;
        this.index = new IntegerRangeUniqueIndex(0, values.length - 1);
        this.available = available;
    }

    public LongSeries(Object name, long[] values, boolean[] available) {
        this.name = name;
        this.values = values;
        this.index = new IntegerRangeUniqueIndex(0, values.length - 1);
        this.available = available;
    }

    @Override
    public Object getName() {
        return name;
    }

    @Override
    public Class getType() {
        return Long.class;
    }

    public Long get(Integer key) {
        // Unboxing a null key throws NullPointerException.
        final int i = key;
        if (isNull(i)) {
            return null;
        }

        return values[i];
    }

    public boolean isNull(int i) {
        if (available != null && !available[i]) {
            return true;
        }
        return false;
    }

    public long getLong(Integer key) {
        // Ignores availability, so a missing entry returns whatever is stored, which is 0 after
        // the Long[] constructor.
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
    public void set(Integer key, Long value) {
        // Without an availability array there is no way to record a missing value.
        if (value == null && available == null) {
            throw new IllegalStateException("Null value not allowed");
        }
        if (available != null) {
            available[key] = value != null;
        }
        if (value != null) {
            // A null value only clears availability and leaves the old long in place.
            values[key] = value;
        }
    }

    public Iterable<Integer> keys() {
        return index.keys();
    }

    public <L> Series<L, Long> reindex(L... keys) {
        return ReIndexedSeries.over(this, DefaultUniqueIndex.fromArray(keys));
    }

    public Series<Integer, Long> head(int count) {
        // Resolves to the UniqueIndex overload, wrapping the index's head as a lazy view.
        return reindex(index.head(count));
    }

    public Series<Integer, Long> tail(int count) {
        return reindex(index.tail(count));
    }

    public <K> Series<K, Long> reindex(UniqueIndex<K> index) {
        return ReIndexedSeries.over(this, index);
    }
}
