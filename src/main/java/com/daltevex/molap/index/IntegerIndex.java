/*
 * Represents the integers from one bound to the other as an index without storing them. Addresses,
 * keys and size are computed arithmetically, and head and tail return new ranges.
 */
package com.daltevex.molap.index;

import java.util.Iterator;

/**
 * Contiguous range of integer keys, both bounds inclusive.
 */
public final class IntegerIndex extends AbstractIndex<Integer> {

    private final int from;
    private final int to;

    public IntegerIndex(int from, int to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public Integer getAddress(Integer key) {
        int k = key.intValue();
        // For the range 5 to 9, key 7 gives address 2 and key 10 gives null; a null key throws on
        // unboxing.
        return contains(k) ? (k - from) : null;
    }

    @Override
    public Index<Integer> head(int count) {
        // count is not clamped; a count of 0 sets the upper bound to from minus 1, which is an
        // empty range.
        return new IntegerIndex(from, from+count-1);
    }

    @Override
    public Index<Integer> tail(int count) {
        return new IntegerIndex(to-count+1, to);
    }

    public boolean contains(Integer key) {
        return key >= from && key <= to;
    }

    public boolean contains(int key) {
        return key >= from && key <= to;
    }

    @Override
    public Integer getKey(int i) {
        // Not range-checked: any i yields from plus i.
        return from + i;
    }

    @Override
    public Iterable<Integer> keys() {
        return new Iterable<Integer>() {

            @Override
            public Iterator<Integer> iterator() {
                return new Iterator<Integer>() {
                    int i = from;
                    @Override
                    public boolean hasNext() {
                        return i <= to;
                    }

                    @Override
                    public Integer next() {
                        return i++;
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    @Override
    public int getSize() {
        // The range 5 to 9 gives 5; a range whose upper bound is below from gives zero or less.
        return to - from + 1;
    }
}
