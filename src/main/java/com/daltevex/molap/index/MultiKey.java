/*
 * Wraps an array of elements as one key that is equal and hashed by element content through
 * Arrays, and ordered element by element.
 */
package com.daltevex.molap.index;

import java.util.Arrays;

/**
 * A key consisting of several elements.
 *
 */
public class MultiKey implements Comparable {

    private final Object[] values;

    public MultiKey(Object... values) {
        // The given array is stored as is, so later changes to it change this key's equality and
        // hash code.
        this.values = values;
    }

    public Object get(int i) {
        return values[i];
    }

    public int getSize() {
        return values.length;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiKey multiKey = (MultiKey) o;

        return Arrays.equals(values, multiKey.values);
    }

    @Override
    public int hashCode() {
        return values != null ? Arrays.hashCode(values) : 0;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof MultiKey) {
            final MultiKey other = (MultiKey) o;

            if (this == other) return 0;
            if (other == null) return -1;

            final int len = values.length;
            // Keys of different length compare as greater, whichever side is longer, before any
            // element is looked at.
            if (other.values.length != len) return 1;

            for (int i = 0; i < values.length; i++) {
                final Comparable v1 = (Comparable) values[i];
                final Comparable v2 = (Comparable) other.values[i];

                // A null on either side counts as equal at that position, so [null, 2] and [1, 2]
                // compare as 0.
                if (v1 == null || v2 == null) continue;


                final int compare = v1.compareTo(v2);
                if (compare != 0) {
                    return compare;
                }
            }

            return 0;
        }
        return -1;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
