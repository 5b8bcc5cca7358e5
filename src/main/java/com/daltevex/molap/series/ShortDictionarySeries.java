/*
 * Stores a series as short pointers into a dictionary array, where the pointer for each row
 * selects its value. A negative pointer stands for a missing value. Rows are keyed by a range
 * index from 0 to pointers.length-1. The series is read-only even though it is declared mutable.
 * Reindexing, head and tail return ReIndexedSeries views over it.
 */
package com.daltevex.molap.series;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerRangeUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;

public class ShortDictionarySeries<V> extends AbstractSeries<Integer, V> implements MutableSeries<Integer, V> {

    private final Object name;
    private final V[] dictionary;
    /**
     * Because pointers are shorts, at most 32768 dictionary entries can be reached, at positions 0
     * to 32767.
     */
    private final short pointers[];
    private final UniqueIndex<Integer> index;

    public ShortDictionarySeries(Object name, V[] dictionary, short[] pointers) {
        this.name = name;
        this.dictionary = dictionary;
        this.pointers = pointers;
        this.index = new IntegerRangeUniqueIndex(0, pointers.length - 1);
    }

    @Override
    public Object getName() {
        return name;
    }

    @Override
    public Class getType() {
        // Taken from the dictionary array's runtime element type, not from the stored values.
        return dictionary.getClass().getComponentType();
    }

    @Override
    public V get(Integer key) {
        final int address = index.getAddress(key);
        // A negative address means the key is outside the range, so the result is null.
        if (address >= 0) {
            final short p = pointers[address];
            // Example: with dictionary {"x", "y"} and pointers {1, -1, 0}, the rows at addresses
            // 0, 1 and 2 read "y", null and "x".
            if (p >= 0) {
                return dictionary[p];
            }
        }
        return null;
    }

    @Override
    public void set(Integer key, V value) {
        // Any write fails, because a value would have to be matched to a dictionary entry.
        throw new UnsupportedOperationException();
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
    public Iterable<Integer> keys() {
        return index.keys();
    }

    @Override
    public <L> Series<L, V> reindex(L... keys) {
        return ReIndexedSeries.over(this, DefaultUniqueIndex.fromArray(keys));
    }

    @Override
    public Series<Integer, V> head(int count) {
        return ReIndexedSeries.over(this, index.head(count));
    }

    @Override
    public Series<Integer, V> tail(int count) {
        return ReIndexedSeries.over(this, index.tail(count));
    }
}
