package com.daltevex.molap.index;

import java.util.Iterator;

/**
 * Index which stores a list of integers between <code>from</code> and
 * <code>to</code> inclusive.
 *
 */
public final class IntegerRangeUniqueIndex extends AbstractUniqueIndex<Integer> {

    final int from;
    final int to;

    /**
     * Create an integer range index which stores a list of integers between
     * <code>from</code> and <code>to</code> inclusive.
     */
    public IntegerRangeUniqueIndex(int from, int to) {
        // Nothing enforces from <= to; from = to + 1 gives an empty range of size 0.
        this.from = from;
        this.to = to;
    }


    public final int getAddress(Integer value) {
        if (contains(value)) {
            // e.g. from 10 and value 13 give address 3.
            return value - from;
        } else {
            return -1;
        }
    }

    public final UniqueIndex<Integer> head(int length) {
        // length larger than the size is clamped; length 0 gives to = from - 1, an empty range.
        length = Math.min(getSize(), length);
        // bounds are inclusive, so the last kept key is from + length - 1
        return new IntegerRangeUniqueIndex(from, from + length - 1);
    }

    public final UniqueIndex<Integer> tail(int length) {
        // bounds are inclusive, so the first kept key is to - length + 1
        // the kept keys keep their addresses, as in head
        return new DefaultUniqueIndex<Integer>(keys(), false).tail(length);
    }

    public final boolean contains(Integer integer) {
        if (integer < from || integer > to) {
            return false;
        } else return true;
    }

    public final boolean contains(int i) {
        if (i < from || i > to) {
            return false;
        } else return true;
    }

    public final Integer getKey(int row) {
        // No range check is made: any row maps to from + row, e.g. from 10 and row 5 give 15 even
        // when the size is 3.
        return from + row;
    }

    public final Iterable<Integer> keys() {
        return new Iterable<Integer>() {
            public Iterator<Integer> iterator() {
                return new Iterator<Integer>() {

                    private int current = from;


                    public boolean hasNext() {
                        if (current <= to) {
                            return true;
                        } else return false;
                    }

                    public void remove() {
                        throw new UnsupportedOperationException();
                    }

                    public Integer next() {
                        return current++;
                    }
                };
            }
        };
    }

    public final int getSize() {
        // Both bounds are inclusive, e.g. 10..12 holds 3 keys.
        return to - from + 1;
    }

    public final UniqueIndex<Integer> keepAddresses(int[] addresses) {
        // A list index is returned because the picked keys need not be contiguous.
        int[] values = new int[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            values[i] = from + addresses[i];
        }
        return new IntegerListUniqueIndex(values);
    }

    public final String toString() {
        return "IntegerRangeUniqueIndex{" +
                "from=" + from +
                ", to=" + to +
                '}';
    }
}
