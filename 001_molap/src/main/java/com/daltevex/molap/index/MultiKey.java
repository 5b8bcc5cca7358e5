package com.daltevex.molap.index;

import java.util.Arrays;

public class MultiKey implements Comparable {

    private final Object[] array;

    public MultiKey(Object[] array) {
        this.array = array;
    }

    public Object get(int i) {
        return array[i];
    }

    public int getSize() {
        return array.length;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiKey multiKey = (MultiKey) o;

        return Arrays.equals(array, multiKey.array);
    }

    @Override
    public int hashCode() {
        return array != null ? Arrays.hashCode(array) : 0;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof MultiKey) {
            MultiKey first = this;
            MultiKey second = (MultiKey) o;

            if (first == second) {
                return 0;
            } else if (first == null || second == null) {
                return -1;
            } else {
                int length = first.array.length;
                if (second.array.length != length) {
                    return 1;
                } else {
                    for (int i = 0; i < length; i++) {
                        Comparable o1 = (Comparable) first.array[i];
                        Comparable o2 = (Comparable) second.array[i];
                        if (o1 != null && o2 != null) {
                            int c = o1.compareTo(o2);
                            if (c != 0) {
                                return c;
                            }
                        }
                    }
                    return 0;
                }
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return Arrays.toString(array);
    }
}
